/*
 * Shows a text banner that grows open, stays, then shrinks and hides itself. show fills in the
 * text and builds two height animators whose ticks resize the panel through updateHeight. It runs
 * them in one AnimatorSet whose listeners show the panel at the start and hide it at the end.
 */
package video.reface.apz.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import video.reface.apz.R

class NotificationPanel(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {
    init {
        inflate(context, R.layout.notification_panel, this)
        // Starts hidden so it takes no space until show runs.
        visibility = View.GONE
    }

    /**
     * Copies the animator's current Int into this panel's own height and requests layout, so each
     * frame re-measures the panel.
     */
    private fun updateHeight(animator: ValueAnimator) {
        val layoutParams = layoutParams
        layoutParams.height = animator.animatedValue as Int
        requestLayout()
    }

    fun show(text: String) {
        findViewById<TextView>(R.id.notificationText).text = text

        // The target height is the TextView's declared layout height, not a measured one.
        val textHeight = findViewById<TextView>(R.id.notificationText).layoutParams.height
        val showAnimator = ValueAnimator.ofInt(1, textHeight).apply {
            this.duration = 300
            addUpdateListener { updateHeight(it) }
        }

        val hideAnimator = ValueAnimator.ofInt(textHeight, 1).apply {
            this.duration = 300
            addUpdateListener { updateHeight(it) }
        }

        AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                    visibility = View.VISIBLE
                }
            })

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })

            play(showAnimator)
            // The hide animator waits for both a 2000 ms delay that starts with the set and the
            // 300 ms show, so it runs from about 2000 ms to 2300 ms.
            play(hideAnimator).after(2000).after(showAnimator)
            start()
        }
    }
}
