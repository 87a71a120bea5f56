/*
 * Bottom sheet shown by SelfieTutorialActivity when the user taps skip. It offers three choices:
 * close the sheet, take a selfie anyway, or confirm the skip. Taking a selfie starts
 * NewImageActivity from the host activity, so the result lands in the host's request 1 handling.
 * Confirming marks the first app run as done and ends the host with result 11, which also closes
 * OnboardingActivity. Breadcrumbs are logged when the view is created and when the fragment is
 * destroyed.
 */
package video.reface.apz.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import video.reface.apz.R
import video.reface.apz.newimage.NewImageActivity

class SkipSelfieDialog: BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_skip_selfie_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dismissAllowingStateLoss does not throw if the host has already saved its state.
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener { dismissAllowingStateLoss() }

        // The sheet stays open while the selfie screen runs; it closes only when the host activity
        // finishes.
        requireView().findViewById<MaterialButton>(R.id.buttonTakeSelfie).setOnClickListener {
            refaceApp().analytics.logEvent(
                "onboarding_photo_click",
                "source" to "skip_screen"
            )
            // Started for the tutorial's request 1, so its onActivityResult takes the new face on
            // to the end of onboarding.
            requireActivity().startActivityForResult(Intent(requireActivity(), NewImageActivity::class.java), 1)
        }

        requireView().findViewById<MaterialButton>(R.id.buttonSkip).setOnClickListener {
            refaceApp().analytics.logEvent("onboarding_photo_skip_success")
            // Writes straight to the underlying SharedPreferences, and apply saves asynchronously,
            // so the flag is set even though no face is selected.
            refaceApp().prefs.prefs.edit().putBoolean("is_first_app_run", false).apply()
            // The sheet is dismissed before the host finishes, and result 11 makes
            // OnboardingActivity finish in turn, so skipping ends the whole onboarding flow.
            dismissAllowingStateLoss()
            with (requireActivity()) {
                setResult(11)
                finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    companion object {
        /**
         * SelfieTutorialActivity passes this tag when it shows the sheet.
         */
        val TAG = SkipSelfieDialog::class.java.simpleName!!
    }
}
