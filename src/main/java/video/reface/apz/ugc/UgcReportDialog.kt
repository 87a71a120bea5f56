package video.reface.apz.ugc

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp

class UgcReportDialog : BottomSheetDialogFragment() {

    /**
     * These keys must match the ones UgcTestWarningDialog puts in the bundle; a missing value
     * becomes "", which the emptiness checks below rely on.
     */
    private val videoId by lazy { arguments?.getString("video.reface.apz.VIDEO_ID") ?: "" }
    private val gifId by lazy { arguments?.getString("video.reface.apz.GIF_ID") ?: "" }
    private val source by lazy { arguments?.getString("SOURCE_EXTRA") ?: "" }
    private val promoId by lazy { arguments?.getString("video.reface.apz.PROMO_ID") ?: "" }
    /**
     * Defaults to "unknown" instead of "", but it is only logged when promoId is non-empty.
     */
    private val promoTitle by lazy { arguments?.getString("video.reface.apz.PROMO_TITLE") ?: "unknown" }

    /**
     * Found by casting the context, so a host that does not implement it is skipped without error.
     */
    interface Listener {
        fun onReportSent()
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_ugc_report_dialog, container, false)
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

        // mapOf keeps insertion order, so buttons appear in the order listed; each value is the
        // reason code sent to analytics.
        mapOf(
            R.string.ugc_reporting_face_swap_inaccurate to "swap_fails",
            R.string.ugc_reporting_nudity_or_sexual to "nudity",
            R.string.ugc_reporting_hateful_or_abusive to "hate",
            R.string.ugc_reporting_violence_scene to "violence",
            R.string.ugc_reporting_political_issue to "political",
            R.string.ugc_reporting_intellectual_property_violation to "copyright"
        ).forEach { entry ->
            val variantView = LayoutInflater.from(requireContext()).inflate(
                R.layout.button_report_variant,
                requireView().findViewById<LinearLayout>(R.id.reportButtonsContainer),
                false
            )
            variantView.findViewById<MaterialButton>(R.id.buttonReportVariant).text = getString(entry.key)
            variantView.setOnClickListener {
                // Promo id takes priority over gif id; if both are empty no event is logged, but
                // the action below still runs.
                if (promoId.isNotEmpty()) {
                    refaceApp().analytics.logEvent(
                        "report_reason_tap",
                        "reason" to entry.value,
                        "source" to source,
                        "promo_id" to promoId,
                        "promo_title" to promoTitle
                    )
                } else if (gifId.isNotEmpty()) {
                    refaceApp().analytics.logEvent("report_reason_tap", "reason" to entry.value, "source" to source, "gif_id" to gifId)
                }

                if (entry.value == "copyright") {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/report?video_id=$videoId"))
                    // Request code 12 must match the check in onActivityResult.
                    startActivityForResult(intent, 12)
                } else {
                    (context as? Listener)?.onReportSent()
                    dismissAllowingStateLoss()
                }
            }
            // The view was inflated against this container with attachToRoot false, so it gets
            // LinearLayout params; it is added here after its listener is set.
            requireView().findViewById<LinearLayout>(R.id.reportButtonsContainer).addView(variantView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code counts, including a cancel, so the listener fires even if the user backs
        // out of the page.
        if (requestCode == 12) {
            (context as? Listener)?.onReportSent()
            dismissAllowingStateLoss()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog; expanding
        // it shows the whole button list at once instead of the peek height.
        val bottomSheetDialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        return bottomSheetDialog
    }

    companion object {
        /**
         * Tag passed to show, as UgcTestWarningDialog does.
         */
        val TAG: String = UgcReportDialog::class.java.simpleName
    }
}
