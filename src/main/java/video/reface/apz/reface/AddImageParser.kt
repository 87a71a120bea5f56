/*
 * Rx map step that turns an add-image response body into AddImageResponse using RefaceApi's Gson.
 * AddImageInfoExtractor takes this result as its input.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class AddImageParser(private val api: RefaceApi) : Function<String, AddImageResponse> {
    override fun apply(json: String): AddImageResponse =
        api.gson.fromJson(json, object : TypeToken<AddImageResponse>() {}.type)
}
