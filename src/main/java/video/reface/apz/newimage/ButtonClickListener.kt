/*
 * Handles the camera screen's buttons by action code: 0 switches to the next camera, 1 takes a
 * picture, 2 asks the listener to close, and any other code throws. It edits the fragment's camera
 * fields directly. Both camera actions are ignored while cameraReady is false.
 */
package video.reface.apz.newimage

import android.view.View

import video.reface.apz.util.RefaceHelpers

class ButtonClickListener(val action: Int, val fragment: CameraFragment) : View.OnClickListener {

    override fun onClick(button: View?) {

        when (action) {
            0 -> {
                RefaceHelpers.breadcrumb(TAG, "change cam clicked")

                if (fragment.cameraReady) {

                    fragment.camera?.release()
                    fragment.camera = null
                    fragment.preview?.camera = null

                    var cameraIndex = fragment.currentCameraIndex
                    // Wraps around: with two cameras, index 1 becomes 2, which is not below the
                    // size, so it resets to 0.
                    if (++cameraIndex >= fragment.cameraIds.size) cameraIndex = 0
                    fragment.currentCameraIndex = cameraIndex

                    fragment.createCameraAndPreview()
                }
            }

            1 -> {
                RefaceHelpers.breadcrumb(TAG, "capture clicked")

                if (fragment.cameraReady) {
                    // Cleared first so repeated taps cannot start a second capture.
                    fragment.cameraReady = false
                    fragment.camera?.takePicture(null, null, fragment.pictureCallback)
                }
            }

            2 -> {
                fragment.listener?.cameraClose()
            }

            else -> { throw NullPointerException() }
        }
    }
}
