package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

/**
 * Relies on the HomeModuleDeserializer registered on RefaceApi's shared Gson; a module of an unknown
 * type, which it reads as a map, is left out.
 */
internal class HomeIndexParser(private val api: RefaceApi) : Function<String, List<HomeModule<*>>> {
    override fun apply(json: String): List<HomeModule<*>> =
        api.gson.fromJson<List<Any>>(json, object : TypeToken<List<HomeModule<*>>>() {}.type).filterIsInstance<HomeModule<*>>()
}
