/*
 * Used by tagsList to read the tags response, which is a JSON array of strings, into List<String>.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class TagsListParser(private val api: RefaceApi) : Function<String, List<String>> {
    override fun apply(json: String): List<String> = api.gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
}
