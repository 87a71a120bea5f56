/*
 * Re-encodes a video with Mp4Composer to a target width-to-height ratio when subscribed as a
 * Completable. It keeps one original dimension and enlarges the other. The composer's listener
 * ends the emitter, and disposing cancels the composer.
 */
package video.reface.apz.util

import android.util.Size
import com.daasuu.mp4compose.composer.Mp4Composer
import java.io.File
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Asynchronously converts video to ratio
 */
class NewRatioConversion(
    private val inputFile: File,
    private val newRatio: Float,
    private val outputFile: File
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        val videoResolution = RefaceHelpers.getVideoResolution(inputFile.path)

        val ratio = videoResolution.width.toFloat() / videoResolution.height

        // Example: 1920x1080 (ratio about 1.78) with newRatio 1 takes this branch. The height
        // becomes 1080*1.78/1 = 1920, so the output is 1920x1920 after roundToEven. A wider target
        // takes the else branch and widens instead.
        val newVideoResolution = if (ratio > newRatio) {
            val newHeight = videoResolution.height * ratio / newRatio
            Size(videoResolution.width, RefaceHelpers.roundToEven(newHeight))

        } else {
            val newWidth = videoResolution.width / ratio * newRatio
            Size(RefaceHelpers.roundToEven(newWidth), videoResolution.height)
        }

        val composer = Mp4Composer(inputFile.path, outputFile.path).apply {
            size(newVideoResolution.width, newVideoResolution.height)
            listener(ComposerListener(emitter))
        }

        composer.start()

        emitter.setCancellable(ComposerCancel(composer))
    }

}
