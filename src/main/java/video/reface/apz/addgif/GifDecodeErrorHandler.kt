/*
 * A function object that reports a GIF decoding failure, tagged with the view model's class name.
 */
package video.reface.apz.addgif

import video.reface.apz.util.sentryError

class GifDecodeErrorHandler(private val viewModel: GifGalleryViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel
            .javaClass
            .simpleName
            .run { sentryError(this, "cannot decode gif", error) }
    }
}
