/*
 * The story's error fallback: a DoNotLogThisUpstreamError stays an error, and any other failure
 * yields the GIF file instead.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File

internal class StoryErrorFallback(private val fileGif: File) : Function<Throwable, Single<File>> {
    override fun apply(t: Throwable): Single<File> {
        return if (t is SwapProcessor.DoNotLogThisUpstreamError) {
            Single.error(t)
        } else {
            Single.just(fileGif)
        }
    }
}
