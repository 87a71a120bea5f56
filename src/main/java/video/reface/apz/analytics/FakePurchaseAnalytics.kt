/*
 * Extends RealAnalytics, so every other call still reaches all back ends. Trial starts and
 * subscription successes are turned into a single suspicious-attempt event, and onboarding
 * subscriptions are dropped.
 */
package video.reface.apz.analytics

import android.content.Context

import video.reface.apz.Prefs

// Reports purchase attempts as suspicious events instead of trial/subscription events.
class FakePurchaseAnalytics(
    context: Context,
    userId: String,
    prefs: Prefs
) : RealAnalytics(context, userId, prefs) {

    override fun logStartTrial(sku: String, revenue: Double, previousScreen: String, screenType: String) {
        logSuspicion(sku, revenue, previousScreen, screenType)
    }

    override fun logSubscribeSuccess(sku: String, revenue: Double, previousScreen: String, screenType: String) {
        logSuspicion(sku, revenue, previousScreen, screenType)
    }

    /**
     * Sets from_store=false as a user property on each back end before logging. The parameters
     * match the real trial and success events, so only the event name differs.
     */
    fun logSuspicion(sku: String, revenue: Double, previousScreen: String, screenType: String) {
        setUserProperty("from_store", "false")
        logEvent("subscribe_suspicious_attempt",
            "product_id" to sku,
            "previous_screen" to previousScreen,
            "screen_type" to screenType,
            "revenue" to revenue,
            "currency" to "USD"
        )
    }

    // Intentionally not tracked.
    override fun logSubscribeOnboarding(sku: String, screenType: String) {
    }
}
