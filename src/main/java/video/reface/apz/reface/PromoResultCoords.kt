/*
 * Position and width for a promo result, with no height field.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class PromoResultCoords(
        val x: Int,
        val y: Int,
        val width: Int
)
