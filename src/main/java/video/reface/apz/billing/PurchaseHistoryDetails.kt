package video.reface.apz.billing

import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails

/**
 * Helper class containing purchase and its corresponding SKU details.
 */
data class PurchaseHistoryDetails(
    val purchase: PurchaseHistoryRecord,
    val sku: SkuDetails
)
