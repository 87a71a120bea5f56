/*
 * Category module payload: id, title, page count and its list of Gifs.
 */
package video.reface.apz.reface

import androidx.annotation.Keep
import video.reface.apz.data.Gif

@Keep
data class HomeModuleCategoryContent(val id: Long, val title: String, val page_count: Int, val gifs: List<Gif>)
