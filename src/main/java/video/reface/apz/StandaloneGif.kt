package video.reface.apz

import androidx.annotation.Keep

/** A video with the one person a swap replaces, as remote config names it. */
@Keep
data class StandaloneGif(val videoId: String, val personId: String)
