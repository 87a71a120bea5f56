/*
 * Checks whether a GIF's duration, counted in whole seconds, is within the configured maximum.
 */
package video.reface.apz.addgif

import android.net.Uri
import video.reface.apz.util.refaceApp
import java.util.concurrent.Callable
import video.reface.apz.gif2mp4.GifDecoder

class GifDurationCallable(
    private val viewModel: GifGalleryViewModel,
    private val uri: Uri
) : Callable<Boolean> {
    override fun call(): Boolean {
        val decoder = GifDecoder()
        try {
            decoder.load(uri)
            val info = decoder.info()
            val config = viewModel.refaceApp().config
            // The duration is treated as milliseconds and truncated, so 5999 ms becomes 5 s and
            // passes a 5-second limit.
            val seconds = (info.duration / 1000f).toInt()
            return seconds <= config.gifMaxDuration
        } finally {
            // Releases the decoder even when loading or reading info throws; the exception still
            // leaves call().
            decoder.release()
        }
    }
}
