/*
 * Reads a Tenor add-video response body into the same AddVideoResponse type that AddVideoParser
 * produces, using RefaceApi's Gson.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class AddTenorVideoParser(private val api: RefaceApi) : Function<String, AddVideoResponse> {
    override fun apply(json: String): AddVideoResponse = api.gson.fromJson(json, object : TypeToken<AddVideoResponse>() {}.type)
}
