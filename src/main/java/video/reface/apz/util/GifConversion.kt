package video.reface.apz.util

import com.arthenica.mobileffmpeg.Config
import g0.e.a.b
import video.reface.apz.util.RefaceHelpers as h
import java.io.File
import java.util.Arrays
import k0.b.c
import k0.b.e

/**
 * Asynchronously converts a video to gif
 */
class GifConversion(
    private val inputFile: File,
    private val maxFps: Float,
    private val outputFile: File
) : e {

    override fun subscribe(emitter: c) {
        emitter.c(GifCancelAction)
        val abPath = inputFile.absolutePath
        val timeout = 10000L
        // probe the input for its media information
        val exitCode = if (b.b.compareAndSet(false, true)) {
            val probeRc = Config.a(
                arrayOf("-v", "info", "-hide_banner", "-i", abPath),
                ArrayList(
                    Arrays.asList(
                        "Press [q] to stop, [?] for help",
                        "No such file or directory",
                        "Input/output error",
                        "Conversion failed",
                        "HTTP error"
                    )
                ),
                "At least one output file must be specified",
                timeout
            )
            // The flag is cleared again so later conversions can probe.
            b.b.compareAndSet(true, false)
            probeRc
        } else {
            300
        }
        val mediaInfo = if (exitCode == 0) {
            g0.e.a.e.b(Config.c_3.get().toString())
        } else {
            Config.c_3.get().toString()
            null
        }
        if (mediaInfo != null) {
           // first throws NoSuchElementException when no stream has a == "video".
           val aScale = mediaInfo.b.first { stream ->
               stream.a == "video"
            }
                .b.toFloat()

            // The fps filter is added only when the value exceeds maxFps by more than 0.1. With
            // maxFps 10, a value of 10.05 keeps the input rate.
            val aFilter = if (aScale > maxFps + .1) {
                "[0:v]fps=$maxFps[f];[f]split[a][b]"
            } else {
                "[0:v]split[a][b]"
            }
            // -y overwrites the output. One split branch builds a palette that paletteuse applies
            // to the other with bayer dithering.
            val cmd = "-y -i $inputFile -filter_complex $aFilter;[a]palettegen[p];[b][p]paletteuse=dither=bayer:bayer_scale=3 -f gif $outputFile"

            if (emitter.a()) return
            when (val rc = b.b(cmd)) {
                0 -> {
                    h.breadcrumb("mp4Utils", "convertToGif completed successfully.")
                    emitter.b()
                }
                // Code 255 neither completes nor fails the stream.
                255 -> {
                    h.breadcrumb("mp4Utils", "convertToGif cancelled by user.")
                }
                else -> {
                    Config.getNativeLastCommandOutput()?.replace('\r', '\n')
                    emitter.d(FFmpegException("convertToGif failed with exitCode=$rc"))
                }
            }

        } else {
            emitter.d(FFmpegException("convertToGif failed. could not get media info"))
        }
    }
}
