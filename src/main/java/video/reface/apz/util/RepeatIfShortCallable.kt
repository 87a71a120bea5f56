package video.reface.apz.util

import android.media.MediaMetadataRetriever
import java.io.File
import java.util.concurrent.Callable
import k0.b.b
import k0.b.b0.e.a.e
import k0.b.b0.e.a.f

class RepeatIfShortCallable(
    private val outputFile: File,
    private val minDuration: Float,
    private val inputFile: File
) :
    Callable<b> {

    override fun call(): b {
        // Deleting first keeps a stale output from an earlier run from being mistaken for this
        // one.
        if (outputFile.exists()) outputFile.delete()

        val path = inputFile.absolutePath
        // the retriever reports the duration in milliseconds
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        // A missing duration counts as 0, which sends the file down the repeat path.
        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
        retriever.release()
        // 2500 ms becomes 2.5 seconds.
        val duration = durationMs.toFloat() / 1000.0f

        // A duration exactly equal to minDuration is repeated, not renamed.
        return if (duration > minDuration) {
            if (inputFile.renameTo(outputFile)) {
                e.a
            } else {
                val error = Exception("repeatIfShort: cannot rename $inputFile to $outputFile")
                k0.b.b0.b.b.b(error, "error is null")
                f(error)
            }
        } else {
            b.h(RepeatMp4(inputFile, minDuration, outputFile))
        }
    }
}
