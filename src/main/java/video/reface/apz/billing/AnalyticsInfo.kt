/*
 * Pairs a subscription type with an optional name, matching the parameters of subscriptionType.
 */
package video.reface.apz.billing

data class AnalyticsInfo(
    val type: String,
    val name: String?
)
