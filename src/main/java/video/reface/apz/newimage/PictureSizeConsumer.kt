/*
 * Sets the open camera's picture size and JPEG rotation once the preview size is known. It picks
 * the supported size nearest the preview's width and height. It runs on a computation thread
 * inside CameraFragment's setup chain. A null camera throws, and that chain logs the error.
 */
package video.reface.apz.newimage

import android.hardware.Camera
import android.util.Size
import android.view.Surface

import video.reface.apz.util.RefaceHelpers

import io.reactivex.functions.Consumer

class PictureSizeConsumer(private val fragment: CameraFragment) : Consumer<Any?> {

    override fun accept(size: Any?) {
        val camera = fragment.camera!!
        fragment.camera?.parameters?.also {

            val pictureSize = RefaceHelpers.getNearestPictureSize(
                it.supportedPictureSizes.map { Size(it.width, it.height) }, (size as Size).width,
                size.height)

            RefaceHelpers.breadcrumb(CameraFragment::class.java.simpleName,
                "setting camera picture size $pictureSize")

            val degrees = when (fragment.activity!!.windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            val cameraInfo = Camera.CameraInfo()
            camera.let { Camera.getCameraInfo(fragment.cameraId, cameraInfo) }

            // Example: a back camera at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
            // A front camera at 270 with the display at 90 gives (270 + 90) % 360 = 0.
            it.setRotation(
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    (cameraInfo.orientation + degrees) % 360
                else (cameraInfo.orientation - degrees + 360) % 360)

            it.setPictureSize(pictureSize.width, pictureSize.height)
            fragment.camera!!.parameters = it
        }
    }
}
