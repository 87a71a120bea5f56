/*
 * Swapped video record: ids, path, a facemapping of string keys to string arrays, watermark flag,
 * timing and status.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class SwapVideoInfo(
        val id: String,
        val video_path: String,
        val original_video_id: String,
        val facemapping: Map<String, Array<String>>,
        val has_watermark: Boolean,
        val processing_time: Float,
        val status: Int,
        val status_description: String
)
