/*
 * Decodes an animated image from a Uri through the Fresco pipeline and renders its frames one at a
 * time into reusable ARGB_8888 bitmaps. load must run first. It fetches the decoded image and
 * keeps the reference in ref. It also builds the renderer, the cache and the two bitmaps that
 * renderNextFrame, getImage and info depend on. renderNextFrame advances frameNumber and pts,
 * which callers read to stop at frameCount. release closes the reference, recycles both bitmaps
 * and clears the cache.
 */
package video.reface.apz.gif2mp4

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.datasource.DataSources
import com.facebook.common.references.CloseableReference
import com.facebook.common.references.ResourceReleaser
import com.facebook.fresco.animation.bitmap.BitmapFrameCache
import com.facebook.fresco.animation.bitmap.cache.KeepLastFrameCache
import com.facebook.fresco.animation.bitmap.wrapper.AnimatedDrawableBackendFrameRenderer
import com.facebook.imagepipeline.animated.base.AnimatedImage
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest

class GifDecoder {

    lateinit var cache: BitmapFrameCache
    lateinit var renderer: AnimatedDrawableBackendFrameRenderer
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

    /**
     * Holds the decoded image from a successful load until release sets it back to null.
     */
    var ref: CloseableReference<CloseableImage>? = null

    var frameNumber = 0
    /**
     * Presentation time, in milliseconds, of the next frame to render, built by summing
     * frameDurations.
     */
    var pts = 0L

    fun load(uri: Uri) {
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).also {
            it.disableDiskCache()
            it.disableMemoryCache()
        }.build()

        val dataSource = Fresco.getImagePipeline()
            .fetchDecodedImage(imageRequest, "animatedImage", ImageRequest.RequestLevel.FULL_FETCH, null, null)

        try {
            // Blocks until the fetch finishes; the data source is closed either way, while ref
            // keeps the decoded image alive.
            ref = DataSources.waitForFinalResult(dataSource)
            if (ref == null) throw Exception("cannot load gif. ref=null")
        } finally {
            dataSource.close()
        }

        // Assumes the fetched image is animated; the cast fails for any other image type.
        val closeableAnimatedImage = ref!!.get() as CloseableAnimatedImage
        val animatedDrawableUtil = AnimatedDrawableUtil()
        val imageResult = synchronized(closeableAnimatedImage) {
            closeableAnimatedImage.imageResult
        }

        // Frame source that covers the full image bounds; the renderer draws through it together
        // with KeepLastFrameCache, which keeps the previously rendered frame.
        val frameSource: AnimatedDrawableBackendImpl = AnimatedDrawableBackendImpl(
            animatedDrawableUtil,
            imageResult,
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

        cache = KeepLastFrameCache()
        renderer = AnimatedDrawableBackendFrameRenderer(cache, frameSource)
    }

    fun release() {
        CloseableReference.closeSafely(ref)
        ref = null
        bitmapNext.recycle()
        bitmapPrev.recycle()
        cache.clear()
    }

    fun getImage(): AnimatedImage {
        val closeableAnimatedImage = ref!!.get() as CloseableAnimatedImage
        // the image is no longer available once the animated image has been closed
        val animatedImage = synchronized(closeableAnimatedImage) {
            if (closeableAnimatedImage.isClosed) null else closeableAnimatedImage.imageResult.image
        }
        return animatedImage!!
    }

    fun renderNextFrame(): FrameInfo {
        renderer.renderFrame(frameNumber, bitmapNext)

        // Hands the rendered bitmap to the cache as the last frame; the releaser does nothing, so
        // closing the reference leaves bitmapNext unrecycled.
        CloseableReference.of(bitmapNext, object : ResourceReleaser<Bitmap?> {
            override fun release(value: Bitmap?) {}
        }).use {
            cache.onFrameRendered(frameNumber, it, -1)
        }

        val frameInfo = FrameInfo(bitmapNext, pts, frameNumber)

        // Swaps the buffers so the returned bitmap is not drawn into by the next call, only by the
        // call after it.
        val t = bitmapNext
        bitmapNext = bitmapPrev
        bitmapPrev = t

        // Durations of 40 and 60 give pts values of 0, 40 and then 100.
        pts += getImage().frameDurations[frameNumber]
        frameNumber += 1

        return frameInfo
    }

    /**
     * fps is 1000 divided by the mean of frameDurations, so a mean of 40 gives 25; no frames give NaN.
     */
    fun info(): GifInfo {
        // Each field queries getImage again; duration comes from the image itself, not from
        // summing frameDurations.
        return GifInfo(
            getImage().width,
            getImage().height,
            1000f / (getImage().frameDurations.average().toFloat()),
            getImage().getDuration()
        )
    }

}
