package video.reface.apz.gif2mp4

/**
 * What FrameEncoder makes: an H.264 video of width x height (both even) at fps frames a second,
 * bitRate bits a second, with a key frame every iFrameIntervalSec seconds.
 */
data class EncoderConfig(
    val width: Int,
    val height: Int,
    val fps: Float,
    val bitRate: Int,
    val iFrameIntervalSec: Int
)
