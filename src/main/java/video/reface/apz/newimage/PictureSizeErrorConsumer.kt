/*
 * Reports a picture-size setup error through RefaceHelpers.sentryError; the value must be a
 * Throwable, or the cast throws.
 */
package video.reface.apz.newimage

import video.reface.apz.util.RefaceHelpers

import io.reactivex.functions.Consumer

class PictureSizeErrorConsumer(private val fragment: CameraFragment) : Consumer<Any?> {
    override fun accept(t: Any?) {
        RefaceHelpers.sentryError(
                fragment.javaClass.simpleName,
                "cannot set camera picture size",
                t as Throwable)
    }
}
