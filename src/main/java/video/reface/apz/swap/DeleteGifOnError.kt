/*
 * An error callback that deletes the GIF converter's output file, so a failed conversion leaves no
 * partial GIF behind.
 */
package video.reface.apz.swap

import io.reactivex.functions.Consumer

internal class DeleteGifOnError(val gifConverter: GifConverter) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        gifConverter.fileGif.delete()
    }
}
