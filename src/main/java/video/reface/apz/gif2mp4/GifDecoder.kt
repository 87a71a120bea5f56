package video.reface.apz.gif2mp4

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import com.facebook.drawee.b.a.b as Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import d0.a0.t.D1 as resultOf
import g0.i.b.h.a as CloseableReference
import g0.i.b.h.g as ResourceReleaser
import g0.i.d.a.b.b as FrameCache
import g0.i.d.a.b.d.c as BitmapFrameCache
import g0.i.d.a.b.f.b as FrameRenderer
import g0.i.e.a.a.c as AnimatedImage
import g0.i.e.a.c.a as FrameSource
import g0.i.e.a.d.a as AnimatedBitmapFactory
import g0.i.e.j.a as CloseableAnimatedImage
import g0.i.e.j.b as CloseableImage
import g0.i.e.p.a as ImageRequest

class GifDecoder {

    lateinit var cache: FrameCache
    lateinit var renderer: FrameRenderer
    lateinit var bitmapNext: Bitmap
    lateinit var bitmapPrev: Bitmap

    data class GifInfo(
        val width: Int,
        val height: Int,
        val fps: Float,
        val duration: Int
    )

    data class FrameInfo(
        val bitmap: Bitmap,
        val pts: Long,
        val frameNumber: Int
    )

    var ref: CloseableReference<CloseableImage>? = null

    var frameNumber = 0
    var pts = 0L

    fun load(uri: Uri) {
        val imageRequest = ImageRequestBuilder.b(uri).also {
            it.k = false
            it.l = false
        }.a()

        val dataSource = Fresco.a()
            .a(imageRequest, "animatedImage", ImageRequest.b.FULL_FETCH, null, null)

        // dataSource is closed whether or not a result came back; ref keeps the result until
        // release.
        try {
            ref = resultOf(dataSource)
            if (ref == null) throw Exception("cannot load gif. ref=null")
        } finally {
            dataSource.close()
        }

        val closeableAnimatedImage = ref!!.B() as CloseableAnimatedImage
        val animatedImageFactory = AnimatedBitmapFactory()
        val sourceCodec = synchronized(closeableAnimatedImage) {
            closeableAnimatedImage.b
        }

        val frameSource: FrameSource = FrameSource(
            animatedImageFactory,
            sourceCodec,
            Rect(0, 0, closeableAnimatedImage.width, closeableAnimatedImage.height),
            false
        )

        bitmapNext = Bitmap.createBitmap(
            closeableAnimatedImage.width,
            closeableAnimatedImage.height,
            Bitmap.Config.ARGB_8888
        )

        bitmapPrev = Bitmap.createBitmap(
            closeableAnimatedImage.width,
            closeableAnimatedImage.height,
            Bitmap.Config.ARGB_8888
        )

        cache = BitmapFrameCache()
        renderer = FrameRenderer(cache, frameSource)
    }

    /**
     * Needs a completed load, since the lateinit bitmaps and cache throw while unset; the bitmaps
     * are unusable afterwards.
     */
    fun release() {
        CloseableReference.p(ref)
        ref = null
        bitmapNext.recycle()
        bitmapPrev.recycle()
        cache.clear()
    }

    /**
     * Throws NullPointerException after release or once the image is closed.
     */
    fun getImage(): AnimatedImage {
        val closeableAnimatedImage = ref!!.B() as CloseableAnimatedImage
        // the image is no longer available once the animated image has been closed
        val animatedImage = synchronized(closeableAnimatedImage) {
            if (closeableAnimatedImage.isClosed) null else closeableAnimatedImage.b.a
        }
        return animatedImage!!
    }

    /**
     * The returned bitmap stays intact until the second call after this one, because the two
     * bitmaps swap on every call; copy it to keep it longer.
     */
    fun renderNextFrame(): FrameInfo {
        renderer.a(frameNumber, bitmapNext)

        // The no-op releaser stops closing this reference from recycling bitmapNext, which the
        // decoder still owns.
        CloseableReference.Q(bitmapNext, object : ResourceReleaser<Bitmap?> {
            override fun release(value: Bitmap?) {}
        }).use {
            cache.e(frameNumber, it, -1)
        }

        val frameInfo = FrameInfo(bitmapNext, pts, frameNumber)

        val t = bitmapNext
        bitmapNext = bitmapPrev
        bitmapPrev = t

        // pts and frameNumber advance only after FrameInfo is built, so the first frame carries
        // pts 0 and frame number 0.
        pts += getImage().h()[frameNumber]
        frameNumber += 1

        return frameInfo
    }

    /**
     * fps is 1000 divided by the mean of h(), so a mean of 40 gives 25; an empty h() gives NaN.
     */
    fun info(): GifInfo {
        return GifInfo(
            getImage().width,
            getImage().height,
            1000f / (getImage().h().average().toFloat()),
            getImage().getDuration()
        )
    }

}
