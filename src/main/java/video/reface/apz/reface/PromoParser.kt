/*
 * Reads a promo response body into PromoResult using the Gson instance that RefaceApi builds.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class PromoParser(private val api: RefaceApi) : Function<String, PromoResult> {
    override fun apply(json: String): PromoResult = api.gson.fromJson(json, object : TypeToken<PromoResult>() {}.type)
}
