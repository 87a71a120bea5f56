/*
 * Maps a result url to a Single that downloads that url into the fixed mp4 file through
 * SwapProcessor.runDownloading.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File

internal class DownloadMp4Mapper(val fileMp4: File) : Function<String, Single<File>> {
    override fun apply(t: String): Single<File> = SwapProcessor.runDownloading(t, fileMp4)
}
