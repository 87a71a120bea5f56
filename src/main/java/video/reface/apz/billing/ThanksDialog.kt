/*
 * Bottom-sheet fragment that inflates the thanks layout and hands both of its buttons to
 * DismissClickListener. Every dismissal passes through onDismiss, which then calls the optional
 * dismissListener. Callers can therefore react to closing in one place, whichever button or
 * gesture closed the sheet. Creation of the view and destruction of the fragment are logged as
 * breadcrumbs.
 */
package video.reface.apz.billing

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.R

class ThanksDialog : BottomSheetDialogFragment() {
    /**
     * Called on every dismissal.
     */
    var dismissListener: (() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        RefaceHelpers.breadcrumb(ThanksDialog::class.java.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_thanks_dialog, container, false)
    }

    override fun onDestroy() {
        RefaceHelpers.breadcrumb(ThanksDialog::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the fragment's own dismissal handling; a null listener is
        // skipped.
        dismissListener?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView cannot fail here, because onViewCreated runs only after onCreateView has
        // returned a view.
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).
            setOnClickListener(DismissClickListener(0, this))
        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener(
            DismissClickListener(1, this))
    }
}
