// Stand-in for the Intercom SDK (io.intercom.android:intercom-sdk-base): the real Intercom.client()
// throws until Intercom.initialize(application, apiKey, appId) has started the messenger (API
// client, realtime socket, activity hooks), which needs the network, and its POM brings some twenty
// more AARs (Glide, composer, flexbox...). This one logs the attributes it is given.
package io.intercom.android.sdk

import android.util.Log

class Intercom private constructor() {
    fun updateUser(userAttributes: UserAttributes) {
        Log.d("Intercom", "updateUser ${userAttributes.customAttributes}")
    }

    companion object {
        private val instance = Intercom()

        @JvmStatic
        fun client(): Intercom = instance
    }
}
