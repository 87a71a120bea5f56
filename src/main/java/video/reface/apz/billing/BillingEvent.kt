/*
 * Carries a billing action label with an optional result, purchases and token, each defaulting to
 * null when not given.
 */
package video.reface.apz.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

data class BillingEvent(
    val action: String,
    val result: BillingResult? = null,
    val purchases: List<Purchase>? = null,
    val token: String? = null
)
