/*
 * Parses the body returned when a user instance is registered into
 * UserInstanceRegistrationResponse, using RefaceApi's Gson as the other parsers do.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

internal class RegisterInstanceParser(private val api: RefaceApi) : Function<String, UserInstanceRegistrationResponse> {
    override fun apply(json: String): UserInstanceRegistrationResponse = api.gson.fromJson(json, object : TypeToken<UserInstanceRegistrationResponse>() {}.type)
}
