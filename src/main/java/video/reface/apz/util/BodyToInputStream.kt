/*
 * Exposes a response body as a streaming InputStream, or null when the response has no body.
 */
package video.reface.apz.util

import io.reactivex.functions.Function
import java.io.InputStream
import okhttp3.Response

object BodyToInputStream : Function<Response, InputStream?> {
    override fun apply(response: Response): InputStream? {
        return response.body?.source()?.inputStream()
    }
}
