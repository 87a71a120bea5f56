package video.reface.apz.reface

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Dispatches on the "type" key. A missing key makes asString fail with a NullPointerException, and
 * a non-object throws.
 */
class HomeModuleDeserializer : JsonDeserializer<Any> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any {
        val type = json.asJsonObject.get("type")
        // Unknown types fall back to Any, so Gson returns a map rather than a HomeModule (which
        // HomeIndexParser leaves out).
        return when (type.asString) {
            "promo" -> context.deserialize<HomeModule<*>>(json, object : TypeToken<HomeModulePromo>() {}.type)
            "category" -> context.deserialize<HomeModule<*>>(json, object : TypeToken<HomeModuleCategory>() {}.type)
            else -> context.deserialize<Any>(json, object : TypeToken<Any>() {}.type)
        }
    }
}
