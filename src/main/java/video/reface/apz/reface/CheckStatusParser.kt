/*
 * Parses a status-check body into SwapVideoResponse, the same type SwapVideoParser returns, so
 * that CheckStatusResultMapper can turn it into a SwapResult.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class CheckStatusParser(private val api: RefaceApi) : Function<String, SwapVideoResponse> {
    override fun apply(json: String): SwapVideoResponse = api.gson.fromJson(json, object : TypeToken<SwapVideoResponse>() {}.type)
}
