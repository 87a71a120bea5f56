/*
 * Marks the camera ready once size setup ends, whether by success, empty completion or error.
 */
package video.reface.apz.newimage

import io.reactivex.functions.BiConsumer

class PreviewErrorHandler(private val fragment: CameraFragment) : BiConsumer<Any?, Throwable?> {
    override fun accept(t: Any?, error: Throwable?) {
        fragment.cameraReady = true
    }
}
