/*
 * Checks a purchase signature. verifyPurchase rejects blank input, decodes the Base64 X.509 public
 * key into an RSA key, then verifies a SHA1withRSA signature over the signed data. Malformed key
 * data surfaces as IOException and a missing algorithm as RuntimeException; other verification
 * problems yield false.
 */
package video.reface.apz.billing

import android.text.TextUtils
import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object Security {
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String?, signedData: String, signature: String?): Boolean {
        // A null or empty argument returns false before any decoding, so the non-null assertions
        // below cannot fail.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
            TextUtils.isEmpty(signature)
        ) {
            return false
        }

        val key = generatePublicKey(base64PublicKey!!)
        return verify(key, signedData, signature!!)
    }

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            // A malformed key is reported as the declared IOException instead of as false.
            throw IOException(msg)
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray
        try {
            // Base64 that cannot be decoded counts as a failed check rather than an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        try {
            val signatureAlgorithm = Signature.getInstance("SHA1withRSA")
            signatureAlgorithm.initVerify(publicKey)
            // Kotlin's toByteArray encodes the data as UTF-8 by default.
            signatureAlgorithm.update(signedData.toByteArray())
            if (!signatureAlgorithm.verify(signatureBytes)) {
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
        } catch (e: SignatureException) {
        }
        // An invalid key or a signature error falls through to here.
        return false
    }
}
