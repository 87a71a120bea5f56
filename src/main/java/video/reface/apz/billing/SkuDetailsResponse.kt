package video.reface.apz.billing

import g0.c.a.a.g
import g0.c.a.a.n

/**
 * Pairs the response with its list; equals, hashCode and copy come from the data class.
 */
data class SkuDetailsResponse(val response: g, val skuDetailsList: List<n>)
