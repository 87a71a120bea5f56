/*
 * Stores callbacks under random UUID keys so each can be claimed back once.
 */
package video.reface.apz.util

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CallbackRegistry {

    val registry = ConcurrentHashMap<String, Any>()

    fun register(cb: Any): String {
        val id = UUID.randomUUID().toString()
        registry[id] = cb
        return id
    }

    /**
     * Removing on claim means a second claim with the same id returns null.
     */
    fun <T> claim(id: String): T? {
        return registry.remove(id) as? T
    }
}
