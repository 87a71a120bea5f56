/*
 * Parses an add-video JSON body into AddVideoResponse through RefaceApi's Gson, which is the input
 * AddVideoInfoExtractor takes.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class AddVideoParser(private val api: RefaceApi) : Function<String, AddVideoResponse> {
    override fun apply(json: String): AddVideoResponse = api.gson.fromJson(json, object : TypeToken<AddVideoResponse>() {}.type)
}
