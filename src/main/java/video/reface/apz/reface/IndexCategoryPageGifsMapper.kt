/*
 * Converts each ApiGif of a category page to a Gif with toGif, keeping the list order.
 */
package video.reface.apz.reface

import io.reactivex.functions.Function
import video.reface.apz.data.Gif

internal object IndexCategoryPageGifsMapper : Function<List<ApiGif>, List<Gif>> {
    override fun apply(gifs: List<ApiGif>): List<Gif> = gifs.map { it.toGif() }
}
