/*
 * Bottom sheet that offers share targets and forwards each tap to a Listener supplied by the
 * hosting Context, which onAttach requires before any view exists. onCreateView inflates the
 * layout, and onViewCreated wires the close button and four share targets to the matching Listener
 * calls. Only the close button dismisses the sheet; share taps leave it open. A check mark
 * animation starts three seconds after the view is created.
 */
package video.reface.apz.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import video.reface.apz.util.breadcrumb

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import video.reface.apz.R

class PromoShareDialog : BottomSheetDialogFragment() {
    companion object {
        val TAG: String = PromoShareDialog::class.java.simpleName
    }

    /**
     * Assigned in onAttach, so it is ready before any click handler runs; reading it before attach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    interface Listener {
        fun onClose()
        fun onShareMore()
        fun onWhatsApp()
        fun onMessenger()
        fun onInstagram()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the Context is checked, so a parent fragment implementing Listener is not enough; a
        // non-implementing host fails attach with ClassCastException.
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
        return inflater.inflate(R.layout.fragment_promo_share_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(this.javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is told first, then the sheet is dismissed; dismissAllowingStateLoss avoids
        // an exception if state was already saved.
        view.findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            listener.onClose()
            dismissAllowingStateLoss()
        }
        // Share targets only log a breadcrumb and call the listener, leaving the sheet visible.
        view.findViewById<LinearLayout>(R.id.whatsApp).setOnClickListener {
            breadcrumb(TAG, "whatsapp clicked")
            listener.onWhatsApp()
        }
        view.findViewById<LinearLayout>(R.id.messenger).setOnClickListener {
            breadcrumb(TAG, "fb messenger clicked")
            listener.onMessenger()
        }
        view.findViewById<LinearLayout>(R.id.ig).setOnClickListener {
            breadcrumb(TAG, "instagram clicked")
            listener.onInstagram()
        }
        view.findViewById<LinearLayout>(R.id.more).setOnClickListener {
            breadcrumb(TAG, "more clicked")
            listener.onShareMore()
        }

        // Start the check mark animation after a delay, only if the view still exists
        view.findViewById<LottieAnimationView>(R.id.checkMark).postDelayed({
            // The view is found again through the fragment's current view instead of the captured
            // one, so nothing plays once the view is gone when the 3000 ms delay ends.
            this@PromoShareDialog.view?.findViewById<LottieAnimationView>(R.id.checkMark)?.playAnimation()
        }, 3000)
    }
}
