/*
 * Pairs a billing result with the SKU details returned alongside it.
 */
package video.reface.apz.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

data class SkuDetailsResponse(val response: BillingResult, val skuDetailsList: List<SkuDetails>)
