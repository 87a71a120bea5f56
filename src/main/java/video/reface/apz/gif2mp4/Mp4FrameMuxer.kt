/*
 * Wraps an MPEG-4 MediaMuxer on the given path, with start state and track index.
 */
package video.reface.apz.gif2mp4

import android.media.MediaMuxer

class Mp4FrameMuxer(path: String?) {

    val mMuxer: MediaMuxer = MediaMuxer(path!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    var isStarted: Boolean = false
    var mVideoTrackIndex = 0

}
