package video.reface.apz.util

import androidx.lifecycle.ProcessLifecycleOwner
import k0.b.b0.a.a
import k0.b.b0.a.c
import k0.b.b0.e.e.e
import k0.b.o
import k0.b.p

object AppForegroundSubscribe : p<Boolean> {

    /**
     * Each subscription registers its own observer.
     */
    override fun subscribe(emitter: o<Boolean>) {
        val observer = ForegroundObserver(emitter)
        // Registering here means nothing is observed until a subscriber arrives.
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)

        // the observer is removed again once the subscription is cancelled
        c.k(emitter as e.a<*>, a(ObserverRemover(observer)))
    }
}
