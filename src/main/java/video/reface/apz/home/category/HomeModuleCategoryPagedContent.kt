/*
 * Paging state for one category: the total page count, the pages loaded so far and the gifs
 * collected.
 */
package video.reface.apz.home.category

import androidx.annotation.Keep
import video.reface.apz.data.Gif

@Keep
data class HomeModuleCategoryPagedContent(
    val id: Long,
    val title: String,
    val pageCount: Int,
    val pagesLoaded: Int,
    val gifs: List<Gif>
)
