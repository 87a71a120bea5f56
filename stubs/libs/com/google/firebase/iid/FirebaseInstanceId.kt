// Stand-in for Firebase Instance ID (firebase-iid is not served here): an id made once per install
// and kept in the app's preferences.
package com.google.firebase.iid

import android.content.Context
import java.util.UUID

class FirebaseInstanceId private constructor(val id: String) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseInstanceId {
            val prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE)
            val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
            return FirebaseInstanceId(id)
        }
    }
}
