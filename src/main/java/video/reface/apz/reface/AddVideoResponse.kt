/*
 * Wraps one VideoInfo under the key videoInfo, kept by @Keep.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class AddVideoResponse(val videoInfo: VideoInfo)
