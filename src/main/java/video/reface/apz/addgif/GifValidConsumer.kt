/*
 * Acts on the result of a GIF validity check: a valid GIF starts an upload, and an invalid one
 * posts its URI to invalidLengthError.
 */
package video.reface.apz.addgif

import android.net.Uri
import io.reactivex.functions.Consumer

class GifValidConsumer(
    private val viewModel: GifGalleryViewModel,
    private val uri: Uri
) : Consumer<Boolean> {
    override fun accept(isValid: Boolean) = when (isValid) {
        true -> viewModel.uploadGif(uri)
        false -> viewModel.invalidLengthError.postValue(uri)
    }
}
