// Stand-in for Firebase Remote Config (firebase-config is not served here): it holds the app's
// defaults (a defaults XML resource, as the real SDK reads it) and never fetches. The system
// property reface.remoteconfig.<key>, where set, stands for the value that Firebase's server holds.
package com.google.firebase.remoteconfig

import android.content.Context
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    fun setDefaults(context: Context, resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> values[key!!] = parser.text.trim()
                }
            }
        }
    }

    fun getString(key: String): String = System.getProperty("reface.remoteconfig.$key") ?: values[key] ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
