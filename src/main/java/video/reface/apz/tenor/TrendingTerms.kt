/*
 * Holds trending term strings; @Keep keeps the field name through code shrinking.
 */
package video.reface.apz.tenor

import androidx.annotation.Keep

@Keep
data class TrendingTerms(
    val results: List<String>
)
