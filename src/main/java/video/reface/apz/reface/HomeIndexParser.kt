package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

/**
 * Relies on the HomeModuleDeserializer registered on RefaceApi's shared Gson.
 */
internal class HomeIndexParser(private val api: RefaceApi) : Function<String, List<HomeModule<*>>> {
    override fun apply(json: String): List<HomeModule<*>> = api.gson.fromJson(json, object : TypeToken<List<HomeModule<*>>>() {}.type)
}
