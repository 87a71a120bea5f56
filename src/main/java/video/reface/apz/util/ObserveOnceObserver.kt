/*
 * Passes only the first value to the wrapped observer, then unregisters itself from the given
 * LiveData.
 */
package video.reface.apz.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class ObserveOnceObserver<T>(private val liveData: LiveData<T>, private val observer: Observer<T>) : Observer<T> {
    override fun onChanged(t: T) {
        observer.onChanged(t)
        liveData.removeObserver(this)
    }
}
