/*
 * Promo payload: title, banner, colors, video id, description and its Author.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class Promo(val id: Long, val title: String, val banner_url: String, val colors: List<String>, val video_id: String, val description: String, val author: Author)
