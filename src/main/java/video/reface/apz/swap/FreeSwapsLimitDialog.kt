/*
 * Bottom sheet shown when free swaps run out, counting down to the time passed in its arguments.
 * The hosting context must implement Listener, which is checked in onAttach. Its three buttons
 * forward to ActionClickListener, which may set watchAd. A once-a-second timer refreshes the
 * countdown and dismisses the sheet when it reaches zero. On any dismissal, the listener learns
 * whether the watch-ad path was taken.
 */
package video.reface.apz.swap

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.sentryError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import video.reface.apz.R
import java.util.concurrent.TimeUnit

class FreeSwapsLimitDialog : BottomSheetDialogFragment() {

    /**
     * Assigned in onAttach, so reading it before attachment throws.
     */
    lateinit var listener: Listener

    /**
     * Holds the countdown subscription so that onDestroy can stop it.
     */
    var disposable: Disposable? = null

    /**
     * Becomes true only through the watch-ad button and is passed to onLimitsDismiss.
     */
    var watchAd = false

    interface Listener {
        fun onLimitsDismiss(withAds: Boolean)
        fun onWatchRewardedAd()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast if the host does not implement Listener.
        listener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java}")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // try to expand it
            setOnShowListener {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_free_swaps_limit_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        // Stops the timer so no ticks run after the fragment is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener(
            ActionClickListener(0, this)
        )
        requireView().findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener(
            ActionClickListener(1, this)
        )
        requireView().findViewById<MaterialButton>(R.id.buttonWatchAd).setOnClickListener(
            ActionClickListener(2, this)
        )

        // Epoch milliseconds; arguments must be present, and a missing key reads as 0, which
        // dismisses on the first tick.
        val nextAvailTime = arguments!!.getLong("next-time")
        // Zero initial delay fills the timer text at once, then again every second on the main
        // thread.
        disposable =
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        var millisLeft = nextAvailTime - System.currentTimeMillis()
                        if (millisLeft < 0) {
                            millisLeft = 0
                        }

                        if (millisLeft > 0) {
                            // Integer division truncates; e.g. 3725400 ms gives 3725 s, formatted
                            // "01:02:05", while 125000 ms gives "02:05" because zero hours are
                            // dropped.
                            val time = millisLeft / 1000
                            val hours = (time / 3600).toString().padStart(2, '0')
                            val minutes = (time % 3600 / 60).toString().padStart(2, '0')
                            val seconds = (time % 60).toString().padStart(2, '0')

                            val timerStr =
                                (if (hours != "00") "$hours:" else "") + "$minutes:$seconds"

                            val timerValue: TextView = requireView().findViewById(R.id.timerValue)
                            timerValue.text = " $timerStr"
                        } else {
                            // Dismissal runs onDismiss, which notifies the listener.
                            dismissAllowingStateLoss()
                        }
                    },
                    { error ->
                        sentryError(javaClass.simpleName, "error updating next swap timer", error)
                    }
                )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports true only when the sheet closed through the watch-ad action.
        listener.onLimitsDismiss(watchAd)
    }


    companion object {
        val TAG: String = FreeSwapsLimitDialog::class.java.simpleName
    }
}
