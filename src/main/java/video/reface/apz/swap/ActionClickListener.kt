/*
 * Turns a click on one of the free-swaps limit dialog's buttons into one of three actions picked
 * by kind; it casts owner to FreeSwapsLimitDialog on each click, and any other kind does nothing.
 */
package video.reface.apz.swap

import android.content.Intent
import android.view.View
import video.reface.apz.util.refaceApp
import video.reface.apz.billing.BuyActivity

/**
 * kind picks the action: 0 closes, 1 opens BuyActivity, 2 starts a rewarded ad. owner must be a
 * FreeSwapsLimitDialog.
 */
class ActionClickListener(
    val kind: Int,
    val owner: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = owner as FreeSwapsLimitDialog
        when (kind) {
            0 -> {
                dialog.dismissAllowingStateLoss()
                dialog.listener.onLimitsDismiss(false)
            }
            1 -> {
                val intent = Intent(dialog.activity, BuyActivity::class.java)
                // Falls back to "unknown" when the dialog has no arguments or no previous_screen
                // entry.
                val previousScreen = dialog.arguments?.getString("previous_screen") ?: "unknown"
                intent.putExtra("previous_screen", previousScreen)
                // The hosting activity receives the result under request code 42, not the dialog.
                dialog.activity!!
                    .startActivityForResult(intent, 42)
            }
            2 -> {
                dialog.refaceApp().analytics.logEvent("ad_watch_to_reface_click")
                // Set before dismissing so that the dialog's onDismiss reports true to the
                // listener.
                dialog.watchAd = true
                dialog.listener.onWatchRewardedAd()
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
