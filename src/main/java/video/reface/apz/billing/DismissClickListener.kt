/*
 * Click handler for ThanksDialog buttons. Kinds 0 and 1 both call dismissAllowingStateLoss, so
 * dismissal still works after the fragment's state has been saved.
 */
package video.reface.apz.billing

import android.view.View

class DismissClickListener(private val kind: Int, private val dialog: ThanksDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> dialog.dismissAllowingStateLoss()
            1 -> dialog.dismissAllowingStateLoss()
            else -> throw NullPointerException()
        }
    }
}
