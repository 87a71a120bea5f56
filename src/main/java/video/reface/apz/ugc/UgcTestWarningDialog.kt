/*
 * Shows a warning bottom sheet ahead of reporting, started through the companion show from
 * GifUgcParams. Pressing report logs a report_tap event, opens UgcReportDialog with the same five
 * arguments forwarded, and dismisses this sheet. The close button only dismisses. Arguments are
 * read lazily from the bundle, and each missing one becomes an empty string.
 */
package video.reface.apz.ugc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp

class UgcTestWarningDialog : BottomSheetDialogFragment() {

    private val videoId by lazy { arguments?.getString("video.reface.apz.VIDEO_ID") ?: "" }
    private val gifId by lazy { arguments?.getString("video.reface.apz.GIF_ID") ?: "" }
    private val source by lazy { arguments?.getString("SOURCE_EXTRA") ?: "" }
    private val promoId by lazy { arguments?.getString("video.reface.apz.PROMO_ID") ?: "" }
    /**
     * Defaults to "", and because this value is forwarded, the key is present in UgcReportDialog,
     * which then reads "" rather than its "unknown" default.
     */
    private val promoTitle by lazy { arguments?.getString("video.reface.apz.PROMO_TITLE") ?: "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_ugc_test_warning_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener { dismissAllowingStateLoss() }

        requireView().findViewById<MaterialButton>(R.id.buttonReport)
            .setOnClickListener {
                // Same priority as in UgcReportDialog: the promo fields first, otherwise gif_id,
                // and nothing is logged when both are empty.
                if (promoId.isNotEmpty()) {
                    refaceApp().analytics.logEvent(
                        "report_tap",
                        "source" to source,
                        "promo_id" to promoId,
                        "promo_title" to promoTitle
                    )
                } else if (gifId.isNotEmpty()) {
                    refaceApp().analytics.logEvent("report_tap", "source" to source, "gif_id" to gifId)
                }

                val reportDialog = UgcReportDialog()
                // All five keys are forwarded even when empty, so empty promo values keep
                // UgcReportDialog on its gif analytics path.
                reportDialog.arguments = bundleOf(
                    "SOURCE_EXTRA" to source,
                    "video.reface.apz.VIDEO_ID" to videoId,
                    "video.reface.apz.GIF_ID" to gifId,
                    "video.reface.apz.PROMO_ID" to promoId,
                    "video.reface.apz.PROMO_TITLE" to promoTitle
                )
                // The report sheet is shown on the parent manager before this sheet dismisses, so
                // it does not depend on this fragment staying alive.
                reportDialog.show(parentFragmentManager, UgcReportDialog.TAG)
                dismissAllowingStateLoss()
            }
    }

    companion object {
        val TAG: String = UgcTestWarningDialog::class.java.simpleName

        /**
         * Only three keys are set here; promoId and promoTitle read as "", so the report_tap event
         * for this path carries gif_id when gifId is non-empty.
         */
        fun show(fragmentManager: FragmentManager, gifParams: UgcParams.GifUgcParams) {
            val dialog = UgcTestWarningDialog()

            dialog.arguments = bundleOf(
                "SOURCE_EXTRA" to gifParams.source,
                "video.reface.apz.VIDEO_ID" to gifParams.videoId,
                "video.reface.apz.GIF_ID" to gifParams.gifId
            )

            // TAG identifies the dialog within the fragment manager.
            dialog.show(fragmentManager, TAG)
        }
    }
}
