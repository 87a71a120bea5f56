/*
 * Pairs the fixed key with the collected face ids, turned back into an array.
 */
package video.reface.apz.swap

import io.reactivex.functions.Function

internal class KeyedArrayMapper(val key: String) : Function<List<String>, Pair<String, Array<String>>> {
    override fun apply(t: List<String>): Pair<String, Array<String>> = key to t.toTypedArray()
}
