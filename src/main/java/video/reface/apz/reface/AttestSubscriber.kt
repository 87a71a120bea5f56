/*
 * Wraps a SafetyNet attestation call in an RxJava Single. Subscribing starts the request with the
 * given nonce and the API key from SafetyNetRx, and the task's listeners later emit the JWS result
 * string or an error.
 */
package video.reface.apz.reface

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AttestSubscriber(private val rx: SafetyNetRx,
                       private val nonce: ByteArray) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        SafetyNet.getClient(rx.context)
                .attest(nonce, rx.apiKey)
                .addOnSuccessListener {
                    // A success callback with no response or a null JWS still ends the Single, but
                    // as an error rather than a value.
                    if (it?.jwsResult != null) {
                        emitter.onSuccess(it.jwsResult)
                    }
                    else {
                        emitter.onError(Exception("safetyNet returned null"))
                    }
                }
                .addOnFailureListener { e ->
                    if (e is ApiException) {
                        val errorDescription = CommonStatusCodes.getStatusCodeString(
                                e.statusCode) + ": " + e.message
                        emitter.onError(Exception("Error: $errorDescription", e))
                    }
                    else {
                        emitter.onError(e)
                    }
                }
    }
}
