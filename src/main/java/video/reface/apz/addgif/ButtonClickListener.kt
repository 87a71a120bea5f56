/*
 * Routes clicks from the swap screen's buttons to the owning UserGifSwapActivity, choosing the
 * action by the index fixed at construction: 0 closes the screen, 1 saves the swapped result, and
 * 2 opens the share dialog.
 */
package video.reface.apz.addgif

import android.view.View
import video.reface.apz.util.breadcrumb
import video.reface.apz.R
import video.reface.apz.share.ShareDialog
import video.reface.apz.util.NotificationPanel

// index 0: back, 1: save, 2: share
class ButtonClickListener(
    private val index: Int,
    private val activity: UserGifSwapActivity
) : View.OnClickListener {

    /**
     * Any index other than 0, 1 or 2 throws, so callers must pass only those three values.
     */
    override fun onClick(v: View?) {
        when (index) {

            0 -> activity.finish()

            1 -> {
                breadcrumb(UserGifSwapActivity.TAG, "save clicked")
                activity.analytics.logEvent("user_gif_share", "destination" to "download")
                // The saved notice is shown from the lambda handed to sharer.save, not straight
                // after this call.
                activity.sharer.save(activity.model.swapMp4, activity.model.swapGif) {
                    val bar = activity.findViewById<NotificationPanel>(R.id.notificationBar)
                    bar.show(activity.getString(R.string.swap_saved))
                }
            }

            2 -> {
                breadcrumb(UserGifSwapActivity.TAG, "share clicked")
                ShareDialog().show(activity.supportFragmentManager, null)
            }

            else -> throw NullPointerException()
        }
    }
}
