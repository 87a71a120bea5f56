/*
 * Handles clicks for three controls of the swap preparation screen, chosen by kind: 0 closes the
 * screen with its exit transition, 1 logs a tap and opens the warning dialog for the shown gif,
 * and 2 logs the reface, then either shows the blocker dialog or goes on to the swap.
 */
package video.reface.apz.swap

import android.view.View
import androidx.core.os.bundleOf
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.ugc.UgcParams
import video.reface.apz.ugc.UgcTestWarningDialog

class SwapPrepareClickListener(val kind :Int, val activity :SwapPrepareActivity) :View.OnClickListener{
    override fun onClick(v: View) {
        when(kind){
            0 -> activity.finishAfterTransition()
            1 -> {
                RefaceHelpers.refaceApp(activity).analytics.logEvent("content_dots_tap",
                        "source" to "gif",
                        "gif_id" to activity.gif.video_id
                )
                UgcTestWarningDialog.show(
                        activity.supportFragmentManager,
                        UgcParams.GifUgcParams(
                                "gif",
                                activity.gif.video_id,
                                activity.gif.id.toString()
                        )
                )
            }
            2 -> {
                // This is null when the launching intent carries no source, and it is logged as it
                // is.
                val source = activity.intent.getStringExtra("source")

                activity.analytics.logEvent("gif_reface",
                        "id" to activity.gif.id.toString(),
                        "source" to source)

                val promoAndGifSwapsCount =
                        RefaceHelpers.refaceApp(activity).prefs.promoAndGifSwapsCount
                val blockerDialogShown = RefaceHelpers.refaceApp(activity).prefs
                        .blockerDialogShown
                val adsFreeRefacesCount = RefaceHelpers.refaceApp(activity).config.adsFreeRefacesCount.toInt()
                val showPreAdPopup = RefaceHelpers.refaceApp(activity).config.showPreAdPopup
                // The blocker appears at most once, and only at the exact count. With
                // adsFreeRefacesCount 3, a count of 3 shows it, but a count of 4 goes straight to
                // the swap.
                if ((RefaceHelpers.showSwapAds(RefaceHelpers.refaceApp(activity)) && !blockerDialogShown
                                && promoAndGifSwapsCount == adsFreeRefacesCount && showPreAdPopup)
                ) {
                    // show the blocker dialog instead of going straight to the ads
                    BlockerDialog().apply {
                        // Tells the dialog it was opened on the way to the ads.
                        arguments = bundleOf("previous_screen" to "ads")
                    }.show(activity.supportFragmentManager, BlockerDialog.TAG)
                }
                else{
                    // The argument is whether this swap shows ads.
                    if (RefaceHelpers.showSwapAds(RefaceHelpers.refaceApp(activity))) activity.goToSwap(true) else activity.goToSwap(false)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
