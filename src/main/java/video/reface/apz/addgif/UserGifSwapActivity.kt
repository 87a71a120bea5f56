/*
 * Shows the result of face-swapping a user-uploaded GIF. onCreate reads the GIF and face map from
 * the intent, starts the swap on SwapViewModel, and waits on its swapMp4 LiveData through a
 * SingleSubject before playing the result as a looping video. ShareDialog and FreeSwapsLimitDialog
 * call back into the listener methods here, which log analytics and hand the swapped GIF or story
 * to Sharer. Watching a rewarded ad or dismissing the thanks dialog finishes this screen and may
 * relaunch it with the same extras. Rx subscriptions go into one CompositeDisposable, which
 * onDestroy disposes.
 */
package video.reface.apz.addgif

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_swap.*
import video.reface.apz.R
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.share.ShareDialog
import video.reface.apz.share.Sharer
import video.reface.apz.swap.BaseSwapActivity
import video.reface.apz.swap.FreeSwapsLimitDialog
import video.reface.apz.swap.SwapViewModel
import video.reface.apz.swap.VideoToSwap
import video.reface.apz.util.LiveResult

class UserGifSwapActivity : BaseSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener {

    /**
     * Non-null asserted; onCreate returns early when the USER_GIF extra is missing, before
     * anything reads this.
     */
    val gif by lazy { intent.getParcelableExtra<UserGif>("USER_GIF")!! }

    /**
     * Unchecked cast of the serialized extra; onWatchRewardedAd puts the same map back into the
     * intent when it relaunches the screen.
     */
    val personsFacesMap by lazy { intent.getSerializableExtra(UserGifPrepareActivity.USER_GIF_SWAPMAP) as Map<String, Array<String>> }

    private val showAds by lazy { intent.getBooleanExtra("SHOW_ADS", false) }

    private val adToken by lazy { intent.getStringExtra("adtoken") }

    /**
     * Set by onShowThanksDialog and read in onLimitsDismiss, so the screen stays open while the
     * thanks dialog is pending.
     */
    private var showThanksDialog: Boolean = false

    private val subs = CompositeDisposable()

    lateinit var model: SwapViewModel

    lateinit var sharer: Sharer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips setContentView and leaves model and sharer uninitialized, which
        // onDestroy has to allow for.
        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }

        model = ViewModelProvider(this).get(SwapViewModel::class.java)
        // A missing or empty ad token takes the plain swap path; a token from a rewarded ad goes
        // through doSwap instead.
        if (adToken.isNullOrEmpty()) {
            model.swap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
        } else {
            val item = VideoToSwap(gif.video_id, gif.persons, personsFacesMap)
            model.doSwap(item, adToken)
        }

        setContentView(R.layout.activity_swap)

        progress.visibility = View.VISIBLE
        successElements.visibility = View.GONE

        rootView.removeView(buttonStar)

        ConstraintSet().also { cs ->
            cs.clone(rootView)
            // Locks the video view to the GIF's aspect ratio; a 480x270 GIF, for example, gives
            // the ratio string "480:270".
            cs.setDimensionRatio(videoView.id, "${gif.width}:${gif.height}")
            cs.applyTo(rootView)
        }

        sharer = Sharer(this)
        usernameText.text = getString(R.string.ugc_uploaded_gif)
        threeDotsIcon.alpha = 0f
        buttonBack.setOnClickListener(ButtonClickListener(index = 0, activity = this))
        buttonSave.setOnClickListener(ButtonClickListener(index = 1, activity = this))
        buttonShare.setOnClickListener(ButtonClickListener(index = 2, activity = this))

        // Turns the LiveData stream into a one-shot Single, so only the first result reaches the
        // subscriber below.
        val done = SingleSubject.create<Uri>()

        model.swapMp4.observe(this, Observer<LiveResult<Uri>> {
            // Results that are neither Success nor Failure are ignored and leave the Single
            // pending.
            when (it) {
                is LiveResult.Success -> done.onSuccess(it.value)
                is LiveResult.Failure -> done.onError(it.exception!!)
                else -> {}
            }
        })

        model.swapTimeToWait.observe(this, Observer<Int> { ms ->
            progress.realDuration = ms
        })

        // progress.done() runs before the 100 ms delay, so the progress view completes before it
        // is hidden; the delay moves emission off the main thread, which is why observeOn brings
        // it back before views are touched.
        done
            .doOnSuccess {
                progress.done()
            }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    breadcrumb(TAG, "swap is done")
                    val gif = intent.getParcelableExtra<UserGif>("USER_GIF")
                    analytics.logEvent("user_gif_reface_success", "id" to gif!!.video_id, "source" to "doublicat")
                    progress.visibility = View.GONE
                    successElements.visibility = View.VISIBLE

                    // Counts the swap, marks the session as having a successful swap and cancels
                    // any pending free-swaps notification.
                    refaceApp().prefs.promoAndGifSwapsCount++
                    refaceApp().newSuccessfulSwapInSession = true
                    refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)
                    videoView.setVideoURI(it)
                    videoView.setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }
                    videoView.start()
                },
                {
                    progress.visibility = View.GONE
                    // On failure the progress view is hidden and the error is handed to the base
                    // class's showSwapErrors.
                    showSwapErrors(it)
                }
            )
            .disposedBy(subs)
    }


    override fun onDestroy() {
        super.onDestroy()
        // sharer is set only after the USER_GIF check, so this guard avoids an
        // uninitialized-property exception when onCreate returned early.
        if (::sharer.isInitialized) sharer.subs.dispose()
        subs.dispose()
    }

    override fun onWhatsApp() {
        analytics.logEvent("user_gif_share", "destination" to "whatsapp")
        // The messaging targets get the swapped GIF as image/gif, while onInstagram gets the story
        // output instead.
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onFBMessenger() {
        analytics.logEvent("user_gif_share", "destination" to "fb_messenger")
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onInstagram() {
        analytics.logEvent("user_gif_share", "destination" to "insta_post")
        sharer.instagram(model.swapStory)
    }

    override fun onMessage() {
        analytics.logEvent("user_gif_share", "destination" to "messages")
        sharer.message(model.swapGif, "image/gif")
    }

    override fun onShareMore() {
        analytics.logEvent("user_gif_share", "destination" to "more")
        sharer.more(model.swapGif, "image/gif") {}
    }

    override fun onResume() {
        super.onResume()
        // Restarts playback each time the screen returns to the foreground.
        videoView.start()
    }

    @SuppressLint("CheckResult")
    override fun onWatchRewardedAd() {

        // The emitted token decides what happens next: a null or empty result only closes the
        // screen, while a non-empty token reopens it with the same GIF and face map, ads off and
        // the token, which onCreate then sends through doSwap.
        refaceApp().rewardedAd.showAd(this)
            .subscribe({

                finish()

                if (!it.isNullOrEmpty()) {
                    val intent = Intent(this, UserGifSwapActivity::class.java)
                    intent.putExtra("USER_GIF", gif)
                    intent.putExtra(UserGifPrepareActivity.USER_GIF_SWAPMAP, personsFacesMap as Serializable)
                    intent.putExtra("SHOW_ADS", false)
                    intent.putExtra("adtoken", it)
                    startActivity(intent)
                }
            }, {
                breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                analytics.logEvent("rewarded_ad_not_loaded")
                // If the ad fails to load, the screen closes once the user acknowledges the
                // dialog.
                dialogOk(R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) {
                    finish()
                }
            })
            .disposedBy(subs)
    }

    override fun onShowThanksDialog() {
        // The flag is set before the limits dialog is dismissed, so onLimitsDismiss sees it if
        // that dismissal calls back.
        showThanksDialog = true
        (supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog)?.dismissAllowingStateLoss()
    }

    override fun onDismissThanksDialog() {
        breadcrumb(javaClass.simpleName, "do swap again")
        // Relaunches with this activity's own intent after setting SHOW_ADS to false on it, so
        // every other extra, including any ad token, carries over.
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onLimitsDismiss(withAds: Boolean) {
        // Closes only when the user did not choose to watch an ad and no thanks dialog is pending.
        if (!showThanksDialog && !withAds) finish()
    }

    companion object {
        /**
         * Used as the breadcrumb tag here and in ButtonClickListener.
         */
        val TAG: String = UserGifSwapActivity::class.java.simpleName
    }
}
