/*
 * Runs one face swap for a GIF passed in the intent, shows a progress view until it finishes, then
 * loops the result video and offers save, share and report actions. onCreate asks SwapViewModel to
 * start the swap. It then bridges the LiveData result into an Rx SingleSubject, optionally pairing
 * it with an interstitial ad, and subscribes once to switch the UI to the success or error state.
 * Dialog listener callbacks handle sharing, the free-swaps limit and its rewarded-ad path; some of
 * these relaunch this activity with a changed intent. Every Rx subscription goes into subs, which
 * is cleared in onDestroy.
 */
package video.reface.apz.swap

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
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_swap.*
import video.reface.apz.R
import video.reface.apz.billing.RxInterstitialAd
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.share.ShareDialog
import video.reface.apz.share.Sharer
import video.reface.apz.ugc.UgcReportDialog
import video.reface.apz.util.LiveResult

class SwapActivity : GifSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener, UgcReportDialog.Listener {
    private val subs = CompositeDisposable()

    val categoryId by lazy {
        intent.getLongExtra("category_id", -1)
    }

    val categoryTitle by lazy {
        intent.getStringExtra("category_title") ?: ""
    }

    private val showAds by lazy {
        intent.getBooleanExtra("SHOW_ADS", false)
    }

    private val adToken by lazy {
        intent.getStringExtra("adtoken")
    }

    lateinit var model: SwapViewModel
    lateinit var sharer: Sharer
    /**
     * The intent must carry a Serializable map under "swapmap", because the cast is unchecked;
     * onWatchRewardedAd passes this same map on when it relaunches.
     */
    val personsFacesMap by lazy {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("swapmap") as Map<String, Array<String>>)
    }

    private var showThanksDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        breadcrumb(javaClass.simpleName, "starting swap gif ${gif.id}")

        model = ViewModelProvider(this)[SwapViewModel::class.java]

        // In this file, adtoken is set only by onWatchRewardedAd's relaunch, so a fresh launch
        // takes the swap path and a rewarded relaunch hands the token to doSwap.
        if (adToken.isNullOrEmpty()) {
            model.swap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
        } else {
            model.doSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap), adToken!!)
        }

        setContentView(R.layout.activity_swap)
        progress.visibility = View.VISIBLE
        successElements.visibility = View.GONE

        ConstraintSet().run {
            clone(rootView)
            // Locks the video view to the GIF's aspect ratio, for example width 480 and height 270
            // give the ratio "480:270".
            setDimensionRatio(videoView.id, "${gif.width}:${gif.height}")
            applyTo(rootView)
        }

        sharer = Sharer(this)
        buttonBack.setOnClickListener(SwapClickListener(kind = SwapClickListener.KIND_BACK, activity = this))

        // Shows "@name" only when the author and username are present and non-empty, and blank
        // text otherwise.
        usernameText.text = if (!gif.author?.username.isNullOrEmpty()) "@${gif.author?.username}" else ""
        threeDotsIcon.setOnClickListener(SwapClickListener(kind = SwapClickListener.KIND_REPORT, activity = this))
        buttonSave.setOnClickListener(SwapClickListener(kind = SwapClickListener.KIND_SAVE, activity = this))
        buttonShare.setOnClickListener(SwapClickListener(kind = SwapClickListener.KIND_SHARE, activity = this))

        // Receives the swap outcome from the LiveData observer below, so the Rx chain can wait on
        // it.
        val swapMp4Subject = SingleSubject.create<Uri>()
        // When swaps are allowed, this waits for an interstitial ad to finish; otherwise it
        // completes at once with true. share() lets every subscriber reuse one ad run instead of
        // starting another.
        val swapMp4Single = model.swapsAllowed
            .flatMap {
                if (it) {
                    RxInterstitialAd(this).adDone
                } else {
                    Single.just(true)
                }
            }
            .toObservable()
            .share()
            .singleOrError()

        // The swap result is materialized so that its error is only raised once the ad is done
        val adAndSwapMp4Single = when {
            // zip needs both the ad and the swap. A raw swap error would end zip and drop the ad,
            // so materialize turns it into a value, and it is rethrown only after the ad
            // completes.
            showAds -> Singles.zip(swapMp4Single, swapMp4Subject.materialize()) { _, swapResult ->
                if (swapResult.isOnError) throw swapResult.error!!
                swapResult.value!!
            }
            else -> swapMp4Subject
        }

        // Only Success and Failure reach the subject; any other LiveResult kind is ignored.
        model.swapMp4.observe(this, Observer {
            when {
                it is LiveResult.Success -> swapMp4Subject.onSuccess(it.value)
                it is LiveResult.Failure -> swapMp4Subject.onError(it.exception!!)
            }
        })

        model.swapTimeToWait.observe(this, Observer {
            // Gives the progress view the expected wait time, so its animation can match the real
            // duration.
            progress.realDuration = it
        })

        val disposable = adAndSwapMp4Single
            .doOnSuccess {
                // Runs before the delay, so the progress view can reach its end before it is
                // hidden.
                progress.done()
            }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                breadcrumb(TAG, "ad and swap are done")

                analytics.logEvent("gif_reface_success", "id" to gif.id.toString(), "source" to "doublicat", "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)

                progress.visibility = View.GONE
                successElements.visibility = View.VISIBLE
                // On success, the app counts the swap, marks the session as having a new success
                // and cancels the pending free-swaps notification.
                refaceApp().prefs.promoAndGifSwapsCount++
                refaceApp().newSuccessfulSwapInSession = true
                refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)
                videoView.setVideoURI(it)
                // Loops the result video.
                videoView.setOnPreparedListener { mp -> mp.isLooping = true }
                videoView.start()
            }, {
                progress.visibility = View.GONE
                showSwapErrors(it)
            })

        disposable.disposedBy(subs)
    }

    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
        // The sharer keeps its own subscriptions, so they are cleared here as well to end any
        // in-flight share or save.
        sharer.subs.clear()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback after the activity returns to the foreground.
        videoView.start()
    }

    /**
     * A non-empty token from the rewarded ad relaunches this screen without interstitials and with
     * the token, which routes onCreate to doSwap. An empty or null token only closes the screen,
     * and a load failure shows a dialog that closes it.
     */
    override fun onWatchRewardedAd() {
        refaceApp().rewardedAd.showAd(this)
            .subscribe({
                finish()
                if (!it.isNullOrEmpty()) {
                    val intent = Intent(this, SwapActivity::class.java)
                    intent.putExtra("video.reface.apz.GIF", gif)
                    intent.putExtra("swapmap", personsFacesMap as Serializable)
                    intent.putExtra("SHOW_ADS", false)
                    intent.putExtra("adtoken", it)
                    startActivity(intent)
                }
            }, {
                breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                analytics.logEvent("rewarded_ad_not_loaded")
                dialogOk(this, R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) {
                    finish()
                }
            })
            .disposedBy(subs)
    }

    override fun onMessage() {
        analytics.logEvent("gif_share", "destination" to "messages", "id" to gif.id.toString(), "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)
        sharer.message(model.swapGif, "image/gif")
    }

    override fun onWhatsApp() {
        analytics.logEvent("gif_share", "destination" to "whatsapp", "id" to gif.id.toString(), "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onFBMessenger() {
        analytics.logEvent("gif_share", "destination" to "fb_messenger", "id" to gif.id.toString(), "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onInstagram() {
        analytics.logEvent("gif_share", "destination" to "insta_post", "id" to gif.id.toString(), "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)
        // Instagram gets the story output from the model, while the other targets get the GIF.
        sharer.instagram(model.swapStory)
    }

    override fun onShareMore() {
        analytics.logEvent("gif_share", "destination" to "more", "id" to gif.id.toString(), "cat_id" to categoryId.toString(), "cat_title" to categoryTitle)
        sharer.more(model.swapGif, "image/gif") {  }
    }

    override fun onLimitsDismiss(showWatchRewardedAd: Boolean) {
        // The screen stays open while a thanks dialog is pending or the rewarded-ad path was
        // chosen; any other dismissal closes it.
        if (!showThanksDialog && !showWatchRewardedAd) {
            finish()
        }
    }

    override fun onShowThanksDialog() {
        // The flag is set before the dismissal, so onLimitsDismiss, if it runs as the dialog
        // closes, does not finish the activity.
        showThanksDialog = true
        val dialog = supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog
        dialog?.dismissAllowingStateLoss()
    }

    override fun onDismissThanksDialog() {
        breadcrumb(javaClass.simpleName, "do swap again")
        finish()
        // Restarts with the same intent, so the GIF, swap map and any adtoken stay as they were,
        // but interstitials are turned off.
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onReportSent() {
        notificationBar.show(getString(R.string.ugc_reported_text))
    }

    companion object {
        val TAG = SwapActivity::class.java.simpleName
    }
}
