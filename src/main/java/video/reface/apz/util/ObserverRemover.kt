/*
 * Detaches a ForegroundObserver from the process lifecycle on cancel, ending events to its
 * emitter.
 */
package video.reface.apz.util

import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.functions.Cancellable

class ObserverRemover(private val observer: ForegroundObserver) : Cancellable {
    override fun cancel() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }
}
