/*
 * Stops the running FFmpeg command when a GIF subscription is disposed.
 */
package video.reface.apz.util

import com.arthenica.mobileffmpeg.FFmpeg
import io.reactivex.functions.Cancellable

object GifCancelAction : Cancellable {
    override fun cancel() {
        FFmpeg.cancel()
    }
}
