/*
 * Holds trending GIF results and a next string; @Keep keeps names through shrinking.
 */
package video.reface.apz.tenor

import androidx.annotation.Keep

@Keep
data class TrendingGifs(
    val next: String,
    val results: List<TenorGif>
)
