/*
 * Stops the running FFmpeg command when a RepeatMp4 subscription is disposed.
 */
package video.reface.apz.util

import com.arthenica.mobileffmpeg.FFmpeg
import io.reactivex.functions.Cancellable

object RepeatMp4Cancel : Cancellable {
    override fun cancel() {
        FFmpeg.cancel()
    }
}
