/*
 * Handles the swap screen's buttons: each instance carries a kind code, and onClick uses it to
 * decide whether to close the activity, open the report warning, save the result or open the share
 * dialog. All state comes from the SwapActivity it was given, so the activity's model and sharer
 * must be set before a save click arrives.
 */
package video.reface.apz.swap

import android.view.View
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp
import kotlinx.android.synthetic.main.activity_swap.*
import video.reface.apz.R
import video.reface.apz.share.ShareDialog
import video.reface.apz.ugc.UgcParams
import video.reface.apz.ugc.UgcTestWarningDialog

class SwapClickListener(
    val activity: SwapActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            KIND_BACK -> activity.finish()
            KIND_REPORT -> {
                // The report flow uses the GIF's video_id for both the analytics event and the
                // report parameters, with the numeric gif id passed as a string.
                activity.refaceApp().analytics.logEvent("content_dots_tap", "source" to "gif", "gif_id" to activity.gif.video_id)
                UgcTestWarningDialog.show(activity.supportFragmentManager, UgcParams.GifUgcParams("gif", activity.gif.video_id, activity.gif.id.toString()))
            }
            KIND_SAVE -> {
                breadcrumb(SwapActivity.TAG, "save clicked")
                activity.analytics.logEvent("gif_share", "destination" to "download", "id" to activity.gif.id.toString(), "cat_id" to activity.categoryId.toString(), "cat_title" to activity.categoryTitle)
                // Passes both the MP4 and GIF results to the sharer; the callback shows a "saved"
                // notification bar on the activity.
                activity.sharer.save(
                    activity.model.swapMp4,
                    activity.model.swapGif,
                    {
                        activity.notificationBar.show(activity.getString(R.string.swap_saved))
                    }
                )
            }
            KIND_SHARE -> {
                breadcrumb(SwapActivity.TAG, "share clicked")
                // Shown without a tag. Its callbacks reach SwapActivity through
                // ShareDialog.Listener.
                val dialog = ShareDialog()
                dialog.show(activity.supportFragmentManager, null)
            }
            else -> throw NullPointerException()
        }
    }

    companion object {
        /**
         * These codes must match the kind values SwapActivity passes when it builds each listener.
         */
        const val KIND_BACK = 0
        const val KIND_REPORT = 1
        const val KIND_SAVE = 2
        const val KIND_SHARE = 3
    }
}
