// Stand-in for Play services' SafetyNet client (play-services-safetynet): neither Play services nor
// Google's attestation server runs here. attest answers at once with a JWS that Google's server
// would sign and this one leaves unsigned; its payload holds the nonce, the app's package and what
// the attestation says of the device. Only a test marks the device as failing it.
package com.google.android.gms.safetynet

import android.content.Context
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object SafetyNet {
    /** Whether this device passes the integrity checks; a test sets false for a tampered device. */
    @VisibleForTesting
    @JvmStatic
    var deviceIntegrity = true

    @JvmStatic
    fun getClient(context: Context) = SafetyNetClient(context.applicationContext)
}

class SafetyNetClient internal constructor(private val context: Context) {
    /** The key only counts the calls at Google's server: none is checked here. */
    fun attest(nonce: ByteArray, apiKey: String): Task<SafetyNetApi.AttestationResponse> {
        val payload = JSONObject()
            .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
            .put("timestampMs", System.currentTimeMillis())
            .put("apkPackageName", context.packageName)
            .put("basicIntegrity", SafetyNet.deviceIntegrity)
            .put("ctsProfileMatch", SafetyNet.deviceIntegrity)
        val jws = listOf(JSONObject().put("alg", "none").toString(), payload.toString())
            .joinToString(".", postfix = ".") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        return Tasks.forResult(SafetyNetApi.AttestationResponse(jws))
    }
}

interface SafetyNetApi {
    class AttestationResponse(val jwsResult: String?)
}
