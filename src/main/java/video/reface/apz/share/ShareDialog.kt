/*
 * Bottom sheet that lists share targets and reports the chosen one to a Listener that the hosting
 * Context must implement, checked in onAttach. onCreateView inflates the layout, and onViewCreated
 * binds the close button and five share targets. Every share tap logs a breadcrumb, dismisses the
 * sheet, then calls the matching Listener method. The close button only dismisses and tells the
 * listener nothing.
 */
package video.reface.apz.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import video.reface.apz.util.breadcrumb

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import video.reface.apz.R

class ShareDialog : BottomSheetDialogFragment() {
    companion object {
        val TAG: String = ShareDialog::class.java.simpleName
    }

    /**
     * Set in onAttach; reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    interface Listener {
        fun onShareMore()
        fun onWhatsApp()
        fun onFBMessenger()
        fun onMessage()
        fun onInstagram()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attach fails with ClassCastException unless the Context itself implements Listener.
        listener = context as? Listener ?: throw ClassCastException(
            "$context should implement ${Listener::class.java}"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        breadcrumb(this.javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_share_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(this.javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing only dismisses; unlike share taps, the listener hears nothing.
        view.findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The sheet is dismissed before the listener runs, so the listener can open another screen
        // without this sheet still on top.
        view.findViewById<LinearLayout>(R.id.igStory).setOnClickListener {
            breadcrumb(TAG, "stories clicked")
            dismissAllowingStateLoss()
            listener.onInstagram()
        }
        // This target is looked up as TextView while igStory is a LinearLayout; the type must
        // match the view in the layout or the cast fails.
        view.findViewById<TextView>(R.id.whatsApp).setOnClickListener {
            breadcrumb(TAG, "whatsapp clicked")
            dismissAllowingStateLoss()
            listener.onWhatsApp()
        }
        view.findViewById<TextView>(R.id.fbMessenger).setOnClickListener {
            breadcrumb(TAG, "facebook messenger clicked")
            dismissAllowingStateLoss()
            listener.onFBMessenger()
        }
        view.findViewById<TextView>(R.id.message).setOnClickListener {
            breadcrumb(TAG, "phone message app clicked")
            dismissAllowingStateLoss()
            listener.onMessage()
        }
        view.findViewById<TextView>(R.id.more).setOnClickListener {
            breadcrumb(TAG, "more clicked")
            dismissAllowingStateLoss()
            listener.onShareMore()
        }
    }
}
