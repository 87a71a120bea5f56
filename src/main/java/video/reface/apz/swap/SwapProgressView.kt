/*
 * Shows an estimated progress bar, a changing status message and animated dots while a face swap
 * runs. A 100 ms timer ticks only while the view is interactive, as tracked by the helper that the
 * attach and visibility callbacks feed, and each tick derives progress from time elapsed since the
 * first start. Progress reaches 80 % over realDuration seconds, or along a curve when the duration
 * is unknown, then creeps on until done() completes the timer and fills the bar.
 */
package video.reface.apz.swap

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.android.synthetic.main.swap_progress.view.*
import video.reface.apz.R
import video.reface.apz.util.InteractiveViewHelper

class SwapProgressView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0), InteractiveViewHelper.Callback {

    private var startTime: Long = 0

    /**
     * Set on the first tick that reaches 80 % and kept afterwards, so the slow final phase is
     * timed from that point.
     */
    private var downloadStartTime: Long? = null

    /**
     * A BehaviorSubject keeps the done() signal, so a timer started after done() also stops at
     * once and fills the bar.
     */
    private val stopSignal = BehaviorSubject.create<Any>()

    /**
     * Expected duration in seconds; 0 means unknown and selects the curve in
     * progressForUnknownDuration.
     */
    var realDuration = 0

    private var disposable: Disposable? = null

    private val interactiveViewHelper = InteractiveViewHelper(this, this)

    init {
        View.inflate(context, R.layout.swap_progress, this)
        progressBar.max = PROGRESS_MAX
    }

    /**
     * Ignores values not above the current progress, so the bar never moves backwards; animated
     * from API 24 (N) on.
     */
    internal fun setProgressValue(value: Int) {
        if (value > progressBar.progress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(value, true)
            } else {
                progressBar.progress = value
            }
        }
    }

    /**
     * Rises from 0 toward max without reaching it, half-way when elapsed ms / den equals 42; with
     * den 80 that is after 3360 ms, giving 500 of 1000.
     */
    private fun progressForUnknownDuration(startTime: Long, max: Int, den: Double): Double {
        val t = (System.currentTimeMillis() - startTime) / den
        return t / (42 + t) * max
    }

    fun done() {
        stopSignal.onNext(42)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        interactiveViewHelper.isAttachedToWindow = true
        interactiveViewHelper.update(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        interactiveViewHelper.isAttachedToWindow = false
        interactiveViewHelper.update(true)
    }

    override fun onInteractivityChanged(interactive: Boolean) {
        if (interactive) {
            // startTime is kept across pauses, so elapsed time includes periods when the view was
            // not interactive.
            if (startTime == 0L) startTime = System.currentTimeMillis()
            disposable = Observable
                .interval(0, 100L, TimeUnit.MILLISECONDS)
                .takeUntil(stopSignal)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val now = System.currentTimeMillis()
                    val elapsedDecimals = (now - startTime) / 100

                    val text = when {
                        elapsedDecimals < 150 -> context.getString(R.string.promo_progress_refacing_1)
                        elapsedDecimals < 250 -> context.getString(R.string.promo_progress_refacing_2)
                        else -> context.getString(R.string.promo_progress_refacing_3)
                    }
                    if (progressText.text != text) {
                        progressText.text = text
                    }
                    // One step every 300 ms, cycling through zero to three dots.
                    progressDots.text = ".".repeat(((elapsedDecimals / 3) % 4).toInt())

                    // Known duration: 10 s with 5 s elapsed gives 0.5 * 1000 * 0.8 = 400. Unknown
                    // duration reaches 800 after about 13.4 s.
                    var calculatedProgress = if (realDuration == 0) {
                        progressForUnknownDuration(
                            startTime,
                            PROGRESS_MAX,
                            80.0
                        ) // FIXME: 80 and 800 ... multiply constants on one
                    } else {
                        (((System.currentTimeMillis() - startTime).toDouble() / (realDuration * 1000L))
                            .coerceAtLeast(0.0) * PROGRESS_MAX) * .8
                    }

                    if (calculatedProgress < PROGRESS_MAX * .8) {
                        setProgressValue(calculatedProgress.toInt())
                    } else {
                        // Past 80 %, creep slowly towards the end while the result downloads
                        val dlStartTime = downloadStartTime ?: System.currentTimeMillis().also {
                            downloadStartTime = it
                        }
                        // With den 1.0 the curve is near 1 within a second, and the power of 32
                        // flattens it: 420 ms after dlStartTime gives about 0.909^32 ≈ 0.047, so
                        // progress is about 809.
                        calculatedProgress = PROGRESS_MAX * .8 +
                            (1 - .8) * PROGRESS_MAX *
                            progressForUnknownDuration(dlStartTime, 1, 1.0).pow(32)
                        setProgressValue(calculatedProgress.toInt())
                    }
                }
                .doOnComplete { setProgressValue(PROGRESS_MAX) }
                .subscribe(
                    {},
                    {}
                )
        } else {
            // Stops ticking while hidden or detached; a later interactive change starts a new
            // timer.
            disposable?.dispose()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        interactiveViewHelper.isVisible = visibility == VISIBLE
        interactiveViewHelper.update(true)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        interactiveViewHelper.isWindowVisible = visibility == VISIBLE
        interactiveViewHelper.update(true)
    }

    companion object {
        private val TAG = SwapProgressView::class.java.simpleName
        private const val PROGRESS_MAX = 1000
    }
}
