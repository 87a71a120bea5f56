/*
 * An informational bottom sheet about deleting a face. It opens fully expanded, and its close and
 * got-it buttons both just dismiss it. Breadcrumbs are logged when the view is created and when
 * the fragment is destroyed.
 */
package video.reface.apz.swap

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.util.breadcrumb

class DeleteFaceDialog : BottomSheetDialogFragment() {

    companion object {
        val TAG: String = DeleteFaceDialog::class.java.simpleName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog built by BottomSheetDialogFragment is a BottomSheetDialog. Setting its
        // behavior to STATE_EXPANDED makes the sheet open at full height instead of its peek
        // height.
        return super.onCreateDialog(savedInstanceState)
            .apply {
                (this as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_delete_face_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets the dismissal go ahead even if the fragment's state has
        // already been saved.
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
                .setOnClickListener { dismissAllowingStateLoss() }
        // This does the same as the close button, so both controls only dismiss the sheet.
        requireView().findViewById<MaterialButton>(R.id.buttonGotIt)
                .setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

}
