/*
 * An error callback that deletes the given mp4 file when the stream it watches fails.
 */
package video.reface.apz.swap

import io.reactivex.functions.Consumer
import java.io.File

internal class DeleteMp4OnError(private val fileMp4: File) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        fileMp4.delete()
    }
}
