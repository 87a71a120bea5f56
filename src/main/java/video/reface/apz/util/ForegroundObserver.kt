/*
 * Turns lifecycle start and stop events into booleans pushed to the emitter it was built with.
 * Once it is added to the process lifecycle, true means the app came to the foreground and false
 * means it went to the background.
 */
package video.reface.apz.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.ObservableEmitter

class ForegroundObserver(private val emitter: ObservableEmitter<Boolean>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        emitter.onNext(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        emitter.onNext(false)
    }
}
