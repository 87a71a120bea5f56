/*
 * Converts the swap mp4 into a GIF on the io scheduler and emits the GIF file on success. On
 * failure it deletes the partial GIF and passes the error on.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import video.reface.apz.util.convertToGif

internal class GifConverter(val fileMp4: File, val fileGif: File) : Function<File, Single<File>> {
    override fun apply(t: File): Single<File> {
        // The source is always fileMp4, not the file passed in as the argument.
        return convertToGif(fileMp4, 17F, fileGif)
            .subscribeOn(Schedulers.io())
            .doOnError(DeleteGifOnError(this))
            .toSingleDefault(fileGif)
    }
}
