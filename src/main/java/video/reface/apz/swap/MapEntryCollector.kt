/*
 * An accumulator step that writes one key and face-id pair into the running map and returns that
 * same map. A repeated key overwrites the earlier entry.
 */
package video.reface.apz.swap

import io.reactivex.functions.BiFunction

internal object MapEntryCollector : BiFunction<MutableMap<String, Array<String>>, Pair<String, Array<String>>, MutableMap<String, Array<String>>> {
    override fun apply(t1: MutableMap<String, Array<String>>, t2: Pair<String, Array<String>>): MutableMap<String, Array<String>> {
        t1[t2.first] = t2.second
        return t1
    }
}
