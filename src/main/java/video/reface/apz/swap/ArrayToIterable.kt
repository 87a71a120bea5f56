/*
 * Turns a string array into a list so that flatMapIterable can emit its strings one by one.
 */
package video.reface.apz.swap

import io.reactivex.functions.Function

internal object ArrayToIterable : Function<Array<String>, Iterable<String>> {
    override fun apply(t: Array<String>): Iterable<String> = t.toList()
}
