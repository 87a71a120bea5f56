/*
 * Buffers a whole OkHttp response body into a byte array, usable as an RxJava mapping function.
 */
package video.reface.apz.util

import io.reactivex.functions.Function
import java.io.IOException
import okhttp3.Response

object BodyToBytes : Function<Response, ByteArray> {
    override fun apply(response: Response): ByteArray {
        val body = response.body ?: return ByteArray(0)
        val contentLength = body.contentLength()
        // Lengths above Int.MAX_VALUE cannot fit in one array, so this fails before reading
        // anything.
        if (contentLength > Int.MAX_VALUE) {
            throw IOException(
                "Cannot buffer entire body for content length: " + contentLength
            )
        }
        val bytes = body.source().use { it.readByteArray() }
        // A length of -1 means unknown, so any size passes; a declared 100 with 80 bytes read
        // throws.
        return if (contentLength == -1L || contentLength == bytes.size.toLong()) {
            bytes
        } else {
            throw IOException(
                "Content-Length (" + contentLength + ") and stream length (" + bytes.size + ") disagree"
            )
        }
    }
}
