/*
 * A consumer that stores the latest faces map in the shared AtomicReference, replacing whatever
 * value it held before.
 */
package video.reface.apz.swap

import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicReference

internal class ParamsHolder(private val params: AtomicReference<Any>) : Consumer<MutableMap<String, Array<String>>> {
    override fun accept(t: MutableMap<String, Array<String>>) {
        params.set(t)
    }
}
