/*
 * A swap answer: videoInfo may be null, plus time_to_wait and swapped_video_id.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class SwapVideoResponse(val videoInfo: SwapVideoInfo?, val time_to_wait: Int, val swapped_video_id: String)
