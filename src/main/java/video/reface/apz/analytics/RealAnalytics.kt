/*
 * Forwards each Analytics call to Firebase, Amplitude, Mixpanel, Intercom and AppsFlyer through
 * SDK instances created at construction. Events always reach Firebase and Mixpanel, and they reach
 * Amplitude only when named in a fixed set. User properties go to four back ends. Mixpanel
 * identity is set up during construction, and a prefs flag makes the alias step run once.
 */
package video.reface.apz.analytics

import android.app.Application
import android.content.Context
import androidx.core.os.bundleOf

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

import org.json.JSONObject

import video.reface.apz.Prefs

open class RealAnalytics(
    private val context: Context,
    userId: String,
    private val prefs: Prefs
) : Analytics {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN")
    /**
     * Initialises Amplitude with the user id and turns on foreground tracking; the cast requires
     * the context's applicationContext to be an Application.
     */
    private val amplitude = Amplitude.getInstance().initialize(
        context,
        "YOUR_AMPLITUDE_API_KEY",
        userId
    ).enableForegroundTracking(context.applicationContext as Application)
    private val intercom = Intercom.client()
    private val appsflyer = AppsFlyerLib.getInstance()

    /**
     * Runs after the property initialisers above, so mixpanel already exists when identify uses
     * it.
     */
    init {
        identify(userId)
    }

    override fun flush() {
        mixpanel.flush()
    }

    fun identify(userId: String) {
        // The prefs flag keeps alias from running again until the prefs are cleared, while
        // identify runs on every construction.
        if (!prefs.prefs.getBoolean("mixpanel_user_id_aliased", false)) {
            mixpanel.alias(userId, null)
            prefs.prefs.edit().putBoolean("mixpanel_user_id_aliased", true).apply()
        }
        mixpanel.identify(userId)
        mixpanel.people.identify(userId)
    }

    override fun logEvent(name: String) {
        firebaseAnalytics.logEvent(name, null)
        // Only names in amplitudeEvents reach Amplitude; for example, promo_reface_save is sent
        // there, and any other name goes to Firebase and Mixpanel only.
        if (name in amplitudeEvents) {
            amplitude.logEvent(name)
        }
        mixpanel.track(name)
    }

    override fun logEvent(name: String, vararg params: Pair<String, Any?>) {
        // Duplicate keys in params keep the last value, because mapOf overwrites earlier entries.
        val map = mapOf(*params)
        // bundleOf throws on value types a Bundle cannot hold. A null value (a missing extra) is
        // passed on as null: a null string in the Bundle, JSON null for Amplitude and Mixpanel.
        firebaseAnalytics.logEvent(name, bundleOf(*params))
        if (name in amplitudeEvents) {
            amplitude.logEvent(name, JSONObject(map))
        }
        // AppsFlyer receives only parameterised events; the one-argument logEvent never calls it.
        appsflyer.trackEvent(context, name, map)
        mixpanel.track(name, JSONObject(map))
    }

    override fun logStartTrial(sku: String, revenue: Double, previousScreen: String, screenType: String) {
        logEvent("subscribe_start_trial",
            "product_id" to sku,
            "previous_screen" to previousScreen,
            "screen_type" to screenType,
            "revenue" to revenue,
            "currency" to "USD"
        )
    }

    override fun logSubscribeSuccess(sku: String, revenue: Double, previousScreen: String, screenType: String) {
        logEvent("subscribe_success",
            "product_id" to sku,
            "previous_screen" to previousScreen,
            "screen_type" to screenType,
            "revenue" to revenue,
            "currency" to "USD"
        )
    }

    override fun logSubscribeOnboarding(sku: String, screenType: String) {
        logEvent("subscribe_onboarding",
            "screen_type" to screenType,
            "product_id" to sku
        )
    }

    override fun modelId(id: String) {
        // Registers the swap model as a Mixpanel super property, which attaches it to later
        // Mixpanel events, unlike the people property that setUserProperty sets.
        val param = "swap_model" to id
        firebaseAnalytics.setUserProperty(param.first, param.second)
        amplitude.setUserProperties(JSONObject(mapOf(param)))
        intercom.updateUser(UserAttributes.Builder().withCustomAttribute(param.first, param.second).build())
        mixpanel.registerSuperPropertiesMap(mapOf(param))
    }

    override fun setUserProperty(key: String, value: String) {
        firebaseAnalytics.setUserProperty(key, value)
        amplitude.setUserProperties(JSONObject(mapOf(key to value)))
        intercom.updateUser(UserAttributes.Builder().withCustomAttribute(key, value).build())
        mixpanel.people.set(JSONObject(mapOf(key to value)))
    }

    /**
     * Only Mixpanel receives these, as super properties attached to events tracked afterwards.
     */
    override fun subscriptionType(type: String, name: String?) {
        mixpanel.registerSuperPropertiesMap(mapOf(
            "subscription_status" to type,
            "subscription_name" to name
        ))
    }

    companion object {
        private val amplitudeEvents = setOf(
            "promo_reface_success",
            "promo_reface_save",
            "promo_reface_share_tap"
        )
    }
}
