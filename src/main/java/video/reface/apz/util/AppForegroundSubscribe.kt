package video.reface.apz.util

import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object AppForegroundSubscribe : ObservableOnSubscribe<Boolean> {

    /**
     * Each subscription registers its own observer.
     */
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val observer = ForegroundObserver(emitter)
        // Registering here means nothing is observed until a subscriber arrives.
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)

        // the observer is removed again once the subscription is cancelled
        emitter.setCancellable(ObserverRemover(observer))
    }
}
