package video.reface.apz.newimage

import video.reface.apz.util.RefaceHelpers as h

import k0.b.a0.f

/**
 * Only reports the failure; the cast assumes the value is a Throwable.
 */
class PictureSizeErrorConsumer(private val fragment: CameraFragment) : f<Any?> {
    override fun accept(t: Any?) {
        h.sentryError(
                fragment.javaClass.simpleName,
                "cannot set camera picture size",
                t as Throwable)
    }
}
