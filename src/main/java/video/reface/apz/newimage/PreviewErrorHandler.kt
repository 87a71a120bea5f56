package video.reface.apz.newimage

import k0.b.a0.b

/**
 * Ignores both the value and the error, so the camera is marked ready either way.
 */
class PreviewErrorHandler(private val fragment: CameraFragment) : b<Any?, Throwable?> {
    override fun accept(t: Any?, error: Throwable?) {
        fragment.cameraReady = true
    }
}
