/*
 * Builds the story video from the swap mp4 in two steps on the io scheduler. The first step writes
 * a reframed clip to file8x16, and the second writes fileStory from that clip.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import video.reface.apz.util.makeNewRatio
import video.reface.apz.util.repeatIfShort

internal class StoryBuilder(
    private val processor: SwapProcessor,
    val fileMp4: File, val file8x16: File, val fileStory: File
) : Function<File, Single<File>> {
    override fun apply(t: File): Single<File> {
        // andThen starts repeatIfShort only after makeNewRatio completes. If the first step fails,
        // the inner doFinally never runs, so StoryCleanupOnError also deletes file8x16.
        return makeNewRatio(fileMp4, 0.5f, file8x16)
            .subscribeOn(Schedulers.io())
            .andThen(
                repeatIfShort(file8x16, 10f, fileStory)
                    .doFinally(FileDeleteAction(file8x16))
                    .subscribeOn(Schedulers.io())
            )
            .doOnError(StoryCleanupOnError(this))
            .toSingleDefault(fileStory)
    }
}
