package video.reface.apz.billing

import g0.c.a.a.g
import g0.c.a.a.j

/**
 * Only action is required; result, purchases and token default to null.
 */
data class BillingEvent(
    val action: String,
    val result: g? = null,
    val purchases: List<j>? = null,
    val token: String? = null
)
