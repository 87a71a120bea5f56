/*
 * A single click listener whose behaviour is picked by mode, with the meaning and type of its two
 * untyped constructor arguments depending on that mode and cast only when a click arrives. In
 * CHANGE_FACE mode it records on UserGifPrepareActivity which person was tapped and opens a
 * FaceChooserDialog highlighting that person's current face. In USER_GIF mode it either shows a
 * BlockerDialog or logs analytics, counts the swap and starts a swap activity with the gif, its
 * source and the filtered swap map. Both branches read and write the activity's chosenFace,
 * swapMap and gif fields.
 */
package video.reface.apz.addgif

import android.content.Intent
import android.view.View

import androidx.core.os.bundleOf

import video.reface.apz.util.refaceApp
import video.reface.apz.util.showSwapAds

import java.io.Serializable

import video.reface.apz.facechooser.FaceChooserDialog
import video.reface.apz.swap.BlockerDialog

/**
 * [CHANGE_FACE]: [first] is the person id, [second] the activity.
 * [USER_GIF]: [first] is the activity, [second] the gif source.
 */
class ClickHandler(
    private val mode: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {
    /**
     * These two values pick the branch in onClick; any other mode throws when the view is clicked.
     */
    companion object {
        const val CHANGE_FACE = 0
        const val USER_GIF = 1
    }

    override fun onClick(v: View) {
        when (mode) {
            CHANGE_FACE -> {
                (second as UserGifPrepareActivity).apply {
                    analytics.logEvent("gif_chageface")

                    // chosenFace is set before the dialog opens because the activity's
                    // onFaceChosen finds the row view and swapMap entry by this id.
                    chosenFace = first as String
                    // Gives null when the person has no face yet, since their entry is an empty
                    // array.
                    val faceId = swapMap[first]?.firstOrNull()

                    FaceChooserDialog().apply {
                        arguments = bundleOf(
                            "highlight_face_id" to faceId,
                            "persons_count" to gif.persons.size,
                            "target_version" to refaceApp().config.faceVersions.gifs
                        )
                    }.show(supportFragmentManager, null)
                }
            }

            USER_GIF -> {
                (first as UserGifPrepareActivity).apply {
                    val tenorId = intent.getLongExtra("tenor_gif_id", 999L)
                    val swapsCount = refaceApp().prefs.promoAndGifSwapsCount
                    val blockerDialogShown = refaceApp().prefs.blockerDialogShown
                    val conversionRate = refaceApp().config.adsFreeRefacesCount.toInt()
                    val showPopup = refaceApp().config.showPreAdPopup
                    val showAds = showSwapAds(refaceApp())

                    var intent = Intent(this, UserGifSwapActivity::class.java)

                    // The blocker shows only when all four conditions hold and the stored swap
                    // count exactly equals the configured count, e.g. 5 and 5 shows it but 6 and 5
                    // does not; in that case no activity starts and swapsInSession is not
                    // incremented.
                    if (showSwapAds(refaceApp()) && !blockerDialogShown && swapsCount == conversionRate && showPopup) {
                        BlockerDialog().apply {
                            arguments = bundleOf("previous_screen" to "ads")
                        }.show(supportFragmentManager, BlockerDialog.TAG)
                    } else {
                        // A "tenor" source switches the target to TenorGifSwapActivity and adds
                        // SHOW_ADS; any other source keeps UserGifSwapActivity.
                        if (second == "tenor") {
                            analytics.logEvent(
                                "gif_reface",
                                ("id" to tenorId),
                                ("source" to second as String)
                            )
                            intent = Intent(this, TenorGifSwapActivity::class.java)
                            intent.putExtra("SHOW_ADS", showAds)

                        } else {
                            analytics.logEvent(
                                "user_gif_reface",
                                ("id" to gif.video_id),
                                ("source" to second as String)
                            )
                        }
                        refaceApp().swapsInSession++

                        val swapMap = swapMap.filter { it.value.isNotEmpty() && it.value[0] != "Original" }

                        intent.putExtra("USER_GIF", gif)
                        intent.putExtra("source", second as String)
                        intent.putExtra(UserGifPrepareActivity.USER_GIF_SWAPMAP, swapMap as Serializable)
                        startActivity(intent)
                    }
                }
            }

            else -> throw java.lang.NullPointerException()
        }
    }
}
