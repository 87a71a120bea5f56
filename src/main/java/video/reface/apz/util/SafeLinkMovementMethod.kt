/*
 * Handles link touches but swallows any exception thrown while processing one, such as a link
 * click that fails, and reports the event as handled.
 */
package video.reface.apz.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class SafeLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(widget, buffer, event)
        } catch (ignored: Exception) {
            true
        }
    }
}
