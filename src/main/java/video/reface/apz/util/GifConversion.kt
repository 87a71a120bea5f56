/*
 * Converts a video to a GIF with FFmpeg when subscribed as a Completable. It reads the first video
 * stream's frame rate and adds an fps filter only when that rate exceeds maxFps. It then splits
 * the stream so one branch builds a palette and the other is drawn through it with Bayer
 * dithering. A failed probe, or any exit code other than 0 and 255, errors with FFmpegException.
 */
package video.reface.apz.util

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Asynchronously converts a video to gif
 */
class GifConversion(
    private val inputFile: File,
    private val maxFps: Float,
    private val outputFile: File
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        emitter.setCancellable(GifCancelAction)
        val inputPath = inputFile.absolutePath
        val timeout = 10000L
        // probe the input for its media information
        val mediaInfo = FFmpeg.getMediaInformation(inputPath, timeout)
        if (mediaInfo != null) {
           // first throws NoSuchElementException when no stream has type == "video".
           val frameRate = mediaInfo.streams.first { stream ->
               stream.type == "video"
            }
                .averageFrameRate.toFloat()

            // The 0.1 margin leaves near-equal rates alone: with maxFps 15, a 15.05 fps source is
            // not filtered, while a 24 fps one gets fps=15.
            val filter = if (frameRate > maxFps + .1) {
                "[0:v]fps=$maxFps[f];[f]split[a][b]"
            } else {
                "[0:v]split[a][b]"
            }
            val cmd = "-y -i $inputFile -filter_complex $filter;[a]palettegen[p];[b][p]paletteuse=dither=bayer:bayer_scale=3 -f gif $outputFile"

            // Skips FFmpeg when the subscriber disposed during the probe.
            if (emitter.isDisposed) return
            when (val rc = FFmpeg.execute(cmd)) {
                0 -> {
                    RefaceHelpers.breadcrumb("mp4Utils", "convertToGif completed successfully.")
                    emitter.onComplete()
                }
                255 -> {
                    RefaceHelpers.breadcrumb("mp4Utils", "convertToGif cancelled by user.")
                }
                else -> {
                    Config.getLastCommandOutput()?.replace('\r', '\n')
                    emitter.onError(FFmpegException("convertToGif failed with exitCode=$rc"))
                }
            }

        } else {
            emitter.onError(FFmpegException("convertToGif failed. could not get media info"))
        }
    }
}
