/*
 * Promo request fields; @Keep holds their snake_case names and members through code shrinking.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class PromoRequest(
    val face_id: String,
    val promo_id: Long,
    val has_watermark: Boolean,
    val model_id: String,
    val response_identifier: String
)
