/*
 * Converts an animated image into an MP4 by rendering frames with GifDecoder and passing them to a
 * FrameEncoder backed by Mp4FrameMuxer. The frame rate is capped at 24 and the size is fit within
 * size. Rendering ends at the last frame, after maxSeconds, or once stop is set, which also
 * deletes the output file.
 */
package video.reface.apz.gif2mp4

import android.net.Uri
import java.io.File
import kotlin.math.ceil
import kotlin.math.min

class GifMp4Transcoder {

    companion object {
        private val TAG = GifMp4Transcoder::class.java.simpleName
    }

    var stop = false

    fun transcode(gifUri: Uri, mp4File: File, size: Int, maxSeconds: Int) {

        val gifDecoder = GifDecoder()

        var encoder: FrameEncoder? = null

        try {
            gifDecoder.load(gifUri)

            val gifInfo = gifDecoder.info()

            val fps = if (24f > gifInfo.fps) gifInfo.fps else 24f

            val scaleFactor: Float

            if (gifInfo.width < size && gifInfo.height < size) {
                scaleFactor = 1f
            } else {
                val s = size.toDouble()
                // A 500x300 image with size 400 scales by 0.8, giving 400x240.
                scaleFactor = min(s / gifInfo.width, s / gifInfo.height).toFloat()
            }

            var scaledWidth = (gifInfo.width * scaleFactor).toInt()
            // Odd dimensions are rounded up to even, so 401 becomes 402.
            if (scaledWidth and 1 == 1) scaledWidth++
            var scaledHeight = (gifInfo.height * scaleFactor).toInt()
            if (scaledHeight and 1 == 1) scaledHeight++

            val encoderConfig = EncoderConfig(
                scaledWidth,
                scaledHeight,
                fps,
                (1 * fps * scaledWidth * scaledHeight).toInt(),
                1
            )

            val mp4Muxer = Mp4FrameMuxer(mp4File.path)
            encoder = FrameEncoder(mp4Muxer, encoderConfig)

            encoder.start()

            var lastFrame: GifDecoder.FrameInfo? = null
            // In milliseconds: with maxSeconds 5 and fps 24, 5000/24 rounds up to 209, giving
            // 5016.
            val maxPts: Long =
                (ceil((maxSeconds * 1000f / fps).toDouble()).toFloat() * fps).toLong()

            // The check uses the previous frame's pts, so one frame past maxPts can still be
            // rendered and encoded.
            while (gifDecoder.frameNumber < gifDecoder.getImage().frameCount && !stop && (lastFrame?.pts
                    ?: 0L) <= maxPts
            ) {

                val frame = gifDecoder.renderNextFrame()
                lastFrame = frame

                // above 24 fps, frames are skipped evenly to bring the rate down to 24
                val feed = if (gifInfo.fps <= 24f) {
                    true
                } else {
                    // At 30 fps, modFactor is 6, so the test frameNumber % 5 < 4 keeps four of
                    // every five frames.
                    val modFactor = gifInfo.fps - 24f
                    (frame.frameNumber % (gifInfo.fps / modFactor)) < 24f / modFactor
                }

                if (feed) {
                    encoder.createFrame(frame.bitmap, (frame.pts * 1000f).toLong(), scaleFactor)
                }

            }

        } finally {
            gifDecoder.release()
            encoder?.release()
            if (stop) {
                mp4File.delete()
            }
        }

    }

}
