/*
 * Reads a localization response body into a Localization object using the Gson configured on
 * RefaceApi.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class LocalizationParser(private val api: RefaceApi) : Function<String, Localization> {
    override fun apply(json: String): Localization = api.gson.fromJson(json, object : TypeToken<Localization>() {}.type)
}
