/*
 * Reads a JSON object whose values are string arrays into Map<String, List<String>>. The TypeToken
 * keeps both generic parameters so Gson can read them.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class FaceVersionsParser(private val api: RefaceApi) : Function<String, Map<String, List<String>>> {
    override fun apply(json: String): Map<String, List<String>> = api.gson.fromJson(json, object : TypeToken<Map<String, List<String>>>() {}.type)
}
