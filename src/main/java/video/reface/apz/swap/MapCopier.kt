/*
 * Copies the faces map into a new mutable map. The id arrays inside are shared between the two
 * maps, not copied.
 */
package video.reface.apz.swap

import io.reactivex.functions.Function

internal object MapCopier : Function<Map<String, Array<String>>, MutableMap<String, Array<String>>> {
    override fun apply(t: Map<String, Array<String>>): MutableMap<String, Array<String>> = t.toMutableMap()
}
