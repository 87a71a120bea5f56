package video.reface.apz.util

import androidx.lifecycle.ProcessLifecycleOwner
import k0.b.a0.e

/**
 * Removes only the observer of the subscription this instance was created for, leaving other
 * subscribers registered.
 */
class ObserverRemover(private val observer: ForegroundObserver) : e {
    override fun cancel() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }
}
