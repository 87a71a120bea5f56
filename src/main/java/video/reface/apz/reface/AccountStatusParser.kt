/*
 * Rx map step that reads a JSON response body into AccountStatus using the Gson held by RefaceApi.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class AccountStatusParser(private val api: RefaceApi) : Function<String, AccountStatus> {
    override fun apply(json: String): AccountStatus = api.gson.fromJson(json, object : TypeToken<AccountStatus>() {}.type)
}
