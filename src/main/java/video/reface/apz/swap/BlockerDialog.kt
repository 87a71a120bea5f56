/*
 * A bottom sheet that offers two ways past a block: a purchase screen or an ad. Showing it stores
 * a "blocker_dialog_shown" preference. The ad button notifies the host activity if it implements
 * Listener, and also any Listener claimed from the activity's callback registry under the
 * "callback_id" argument, then dismisses. Every dismissal claims that callback id from the
 * registry again and discards the result.
 */
package video.reface.apz.swap

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.billing.BuyActivity
import video.reface.apz.util.HasCallbackRegistry
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp

class BlockerDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun onAd()
    }

    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null when the host does not implement Listener, so onAd is
        // then skipped.
        listener = context as? Listener
    }

    companion object {
        val TAG: String = BlockerDialog::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_blocker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = refaceApp().prefs.prefs
        val sharedPreferencesEditor = preferences.edit()
        // SharedPreferences.apply writes in the background, and the flag is set again each time
        // the view is created.
        sharedPreferencesEditor.putBoolean("blocker_dialog_shown", true).apply()
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<View>(R.id.buttonBuy).setOnClickListener {
            val intent = Intent(activity, BuyActivity::class.java).apply {
                // Falls back to "unknown" when there are no arguments or the key is absent.
                val previousScreen = arguments?.getString("previous_screen") ?: "unknown"
                putExtra("previous_screen", previousScreen)
            }
            // Because the activity starts it, the result goes to the activity's onActivityResult
            // and not to this fragment.
            activity!!.startActivityForResult(intent, 42)
        }
        requireView().findViewById<View>(R.id.buttonAd).setOnClickListener {
            listener?.onAd()
            // The registry lookup runs only when a callback_id argument exists and the activity
            // implements HasCallbackRegistry. Otherwise this chain does nothing.
            arguments?.getString("callback_id")
                ?.let {
                    (activity as? HasCallbackRegistry)
                        ?.callbackRegistry
                        ?.claim<Listener>(it)
                }
                ?.let { listener ->
                    listener.onAd()
                }
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Without arguments or a callback id, there is nothing to claim.
        val arguments = arguments ?: return
        val callbackId = arguments.getString("callback_id") ?: return
        val registry = (activity as? HasCallbackRegistry)?.callbackRegistry
        registry?.claim<Any>(callbackId)
    }

}
