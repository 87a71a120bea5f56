/*
 * Link span that keeps URLSpan's link drawing but turns the underline off afterwards.
 */
package video.reface.apz.util

import android.text.TextPaint
import android.text.style.URLSpan

class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
