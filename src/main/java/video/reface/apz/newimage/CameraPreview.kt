/*
 * Shows the live feed of a legacy android.hardware.Camera in a TextureView that acts as its own
 * surface listener. The preview starts when the SurfaceTexture appears and restarts when it
 * resizes. Measuring picks a supported preview size, writes it to the camera, publishes it once
 * through previewSize and applies a center-crop matrix. Each use of the camera is null-checked, so
 * a null camera leaves the view blank.
 */
package video.reface.apz.newimage

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Size
import android.view.Surface
import android.view.TextureView
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.getNearestPictureSize
import video.reface.apz.util.sentryError
import java.io.IOException
import kotlin.math.max

class CameraPreview(
    private val activity: Activity,
    private val cameraId: Int,
    var camera: Camera?
) : TextureView(activity), TextureView.SurfaceTextureListener {

    private val supportedPreviewSizes =
        camera?.parameters?.supportedPreviewSizes?.map { Size(it.width, it.height) }

    /**
     * A MaybeSubject accepts one terminal event, so only the first measure pass or surface
     * teardown reaches subscribers; later onSuccess or onComplete calls are ignored.
     */
    private val previewSizeSubject = MaybeSubject.create<Size>()
    val previewSize: Maybe<Size> = previewSizeSubject

    init {
        surfaceTextureListener = this
    }

    fun cameraPreviewOrientation(activity: Activity, cameraId: Int): Int {

        val windowManager = activity.windowManager
        val rotation = windowManager.defaultDisplay.rotation

        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)

        // For example, a back camera mounted at 90 with the display at 0 gives (90 - 0 + 360) %
        // 360 = 90, and a front camera at 270 with the display at 90 gives (360 - 360 % 360) % 360
        // = 0.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera preview is mirrored
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            ((info.orientation - degrees) + 360) % 360
        }
    }

    /**
     * TextureView stretches frames to its bounds, so this rescales about the view center to
     * restore the source aspect while still covering the view. A 100x50 source in a 200x200 view
     * gives scaleX 2, scaleY 4 and scale 4, so setScale(2, 1): the content becomes 400 wide and
     * its sides are cropped.
     */
    fun centerCropTransform(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int): Matrix {
        val scaleX = dstWidth / srcWidth.toFloat()
        val scaleY = dstHeight / srcHeight.toFloat()
        val scale = max(scaleX, scaleY)

        return Matrix().apply {
            setScale(scale / scaleX, scale / scaleY, dstWidth / 2.toFloat(), dstHeight / 2.toFloat())
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        breadcrumb(javaClass.simpleName, "view measured ${width}x${height}")

        if (!supportedPreviewSizes.isNullOrEmpty()) {
            // The longer view side always goes first, so a 1080x1920 portrait view requests
            // 1920x1080.
            val pictureSize = if (width > height)
                supportedPreviewSizes.getNearestPictureSize(width, height)
            else supportedPreviewSizes.getNearestPictureSize(height, width)

            camera?.let {
                breadcrumb(it.javaClass.simpleName, "setting camera preview size $pictureSize")
                it.parameters = it.parameters.apply {
                    setPreviewSize(pictureSize.width, pictureSize.height)
                }
            }

            previewSizeSubject.onSuccess(pictureSize)
        } else {
            previewSizeSubject.onComplete()
        }
        // In portrait the camera size is passed with width and height swapped, because the display
        // orientation rotates the image.
        camera?.parameters?.previewSize?.let {
            setTransform(if (width > height) {
                centerCropTransform(it.width, it.height, width, height)
            } else {
                centerCropTransform(it.height, it.width, width, height)
            })
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, displayWidth: Int, displayHeight: Int) {
        try {
            camera?.apply {
                setDisplayOrientation(cameraPreviewOrientation(activity, cameraId))
                setPreviewTexture(surfaceTexture)
                startPreview()
            }
        } catch (e: IOException) {
            sentryError(CameraPreview::class.java.simpleName, "Error setting camera preview", e)
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        previewSizeSubject.onComplete()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * A failed stop is ignored so that the restart, with orientation recomputed for the current
     * rotation, is still tried.
     */
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        if (surfaceTexture == null) return
        try {
            camera?.apply {
                stopPreview()
            }
        } catch (ignored: Exception) {
        }

        try {
            camera?.apply {
                setDisplayOrientation(cameraPreviewOrientation(activity, cameraId))
                setPreviewTexture(surfaceTexture)
                startPreview()
            }
        } catch (e: Exception) {
            sentryError(CameraPreview::class.java.simpleName, "Error starting camera preview", e)
        }
    }
}
