package video.reface.apz.reface

import androidx.annotation.Keep
import video.reface.apz.data.Gif

/**
 * A gif as the API sends it; toGif gives the app's stored form.
 */
@Keep
data class ApiGif(
    val id: Long,
    val video_id: String,
    val path: String,
    val webp_path: String,
    val width: Int,
    val height: Int,
    val persons: List<Person>,
    val author: Author?
) {
    fun toGif() = Gif(id, video_id, path, webp_path, width, height, persons, author)
}
