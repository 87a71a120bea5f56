package video.reface.apz.util

import android.view.View

/**
 * Tracks whether a view can be seen and used: attached to a window, visible itself and in a
 * visible window. The view reports each of the three from its own callbacks, then calls update;
 * the callback hears of each change of the whole.
 */
class InteractiveViewHelper(view: View, private val callback: Callback) {

    interface Callback {
        fun onInteractivityChanged(interactive: Boolean)
    }

    var isAttachedToWindow = false
    var isVisible = view.visibility == View.VISIBLE
    var isWindowVisible = false

    private var interactive = false

    /**
     * With notify false the new state is only recorded.
     */
    fun update(notify: Boolean) {
        val now = isAttachedToWindow && isVisible && isWindowVisible
        if (now != interactive) {
            interactive = now
            if (notify) callback.onInteractivityChanged(now)
        }
    }
}
