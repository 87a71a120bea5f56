/*
 * Declares the contract through which the app reports events, user properties and purchase
 * outcomes, leaving each implementation to forward them to its tracking back ends. The companion
 * helper checks which package installed the app.
 */
package video.reface.apz.analytics

import android.content.Context

interface Analytics {
    fun flush()

    fun logEvent(name: String)
    fun logEvent(name: String, vararg params: Pair<String, Any?>)

    fun modelId(id: String)
    fun setUserProperty(key: String, value: String)
    fun subscriptionType(type: String, name: String?)

    fun logStartTrial(
        sku: String,
        revenue: Double,
        previousScreen: String,
        screenType: String
    )

    fun logSubscribeSuccess(
        sku: String,
        revenue: Double,
        previousScreen: String,
        screenType: String
    )

    fun logSubscribeOnboarding(
        sku: String,
        screenType: String
    )

    companion object {
        // Returns true only when the installer package name equals the fixed one; an unknown
        // (null) installer gives false.
        fun fromStore(context: Context): Boolean {
            val packageManager = context.packageManager
            val installer = packageManager.getInstallerPackageName(context.packageName)
            return installer == "com.android.vending"
        }
    }
}
