/*
 * Builds, when called, the Completable that produces outputFile from inputFile. A video longer
 * than minDuration seconds is moved into place by renaming. A shorter or equal one is looped by
 * RepeatMp4 up to minDuration seconds.
 */
package video.reface.apz.util

import android.media.MediaMetadataRetriever
import java.io.File
import io.reactivex.Completable
import java.util.concurrent.Callable

class RepeatIfShortCallable(
    private val outputFile: File,
    private val minDuration: Float,
    private val inputFile: File
) :
    Callable<Completable> {

    override fun call(): Completable {
        // Any old output is removed first, so the rename or the FFmpeg run starts with no file
        // there.
        if (outputFile.exists()) outputFile.delete()

        val path = inputFile.absolutePath
        // the retriever reports the duration in milliseconds
        val retriever = MediaMetadataRetriever()
        val durationMs = try {
            retriever.setDataSource(path)
            // A missing duration counts as 0, which sends the input to RepeatMp4.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
        } finally {
            retriever.release()
        }
        // Example: "5300" ms becomes 5.3 seconds.
        val duration = durationMs.toFloat() / 1000.0f

        return if (duration > minDuration) {
            if (inputFile.renameTo(outputFile)) {
                Completable.complete()
            } else {
                val error = Exception("repeatIfShort: cannot rename $inputFile to $outputFile")
                Completable.error(error)
            }
        } else {
            Completable.create(RepeatMp4(inputFile, minDuration, outputFile))
        }
    }
}
