/*
 * Reads a category page body, which is a JSON array, into List<ApiGif> through the Gson on
 * RefaceApi.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class IndexCategoryPageParser(private val api: RefaceApi) : Function<String, List<ApiGif>> {
    override fun apply(json: String): List<ApiGif> = api.gson.fromJson(json, object : TypeToken<List<ApiGif>>() {}.type)
}
