/*
 * Writes a concat list naming the input 50 times and runs FFmpeg over it with stream copy and a -t
 * cut. It reports through the emitter: 0 completes, 255 ends with no event, and any other code
 * fails with FFmpegException. Disposing cancels the running FFmpeg command through
 * RepeatMp4Cancel.
 */
package video.reface.apz.util

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Loops the input video through the concat demuxer and cuts the result to [duration] seconds.
 */
class RepeatMp4(
    private val inputFile: File,
    private val duration: Float,
    private val outputFile: File
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        emitter.setCancellable(RepeatMp4Cancel)

        val temp = try {
            File.createTempFile("tmp", null, null)
            .apply {
                // Fifty entries cap the looped length: a 2 s clip gives at most 100 s, so a longer
                // duration cannot be reached.
                writeText(
                    "file '${inputFile.absolutePath}'\n".repeat(50)
                )
            }
        } catch (t: Throwable) {
            emitter.onError(Exception("repeatMp4 cannot create listfile", t))
            return
        }

        val cmd = "-y -f concat -safe 0 -i $temp -c copy -t $duration -f mp4 $outputFile"

        if (!emitter.isDisposed) {
            when (val rc = FFmpeg.execute(cmd)) {
                0 -> {
                    RefaceHelpers.breadcrumb("mp4Utils", "repeatMp4 completed successfully.")
                    emitter.onComplete()
                }
                255 -> {
                    RefaceHelpers.breadcrumb("mp4Utils", "repeatMp4 cancelled by user.")
                }
                else -> {
                    Config.getLastCommandOutput()?.replace('\r', '\n')
                    emitter.onError(FFmpegException("repeatMp4 failed with exitCode=$rc"))
                }
            }
        }

        // Runs after any exit code, and also when the emitter was already disposed.
        temp.delete()
    }

}
