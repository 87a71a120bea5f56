/*
 * Shows a progress layout as a non-cancelable dialog fragment with a transparent window
 * background. Outside taps do not dismiss it. Back finishes the hosting activity instead, so while
 * it is shown the user can only leave the whole screen.
 */
package video.reface.apz.util

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import video.reface.apz.R

class ModalProgressDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            // back closes the hosting activity instead of only the dialog
            override fun onBackPressed() {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modal_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set here rather than in onCreateDialog, so it is in place before the user can interact.
        isCancelable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
