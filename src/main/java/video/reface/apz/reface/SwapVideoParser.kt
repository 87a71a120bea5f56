/*
 * Parses a swap response body into SwapVideoResponse using RefaceApi's Gson, for
 * SwapVideoResultMapper to turn into a SwapResult.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class SwapVideoParser(private val api: RefaceApi) : Function<String, SwapVideoResponse> {
    override fun apply(json: String): SwapVideoResponse = api.gson.fromJson(json, object : TypeToken<SwapVideoResponse>() {}.type)
}
