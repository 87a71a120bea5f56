/*
 * Wraps a lambda as a LiveData Observer that forwards each value.
 */
package video.reface.apz.util

import androidx.lifecycle.Observer

class LiveDataObserver(private val function: (t: Any?) -> Unit): Observer<Any?> {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
