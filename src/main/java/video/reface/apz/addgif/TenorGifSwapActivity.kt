/*
 * Swaps faces into a Tenor GIF passed in the intent, shows progress until the swapped MP4 is
 * ready, then loops it and offers saving and sharing. onCreate starts the swap on SwapViewModel
 * and feeds the model's swapMp4 LiveData into a SingleSubject. When ads are on, that result is
 * zipped with an interstitial ad, so the video appears only after both finish. Share dialog
 * callbacks pass the model's outputs to Sharer. Free swap limit callbacks either close the screen
 * or relaunch this activity with a rewarded ad token or with ads turned off.
 */
package video.reface.apz.addgif

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp

import io.reactivex.Notification
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.SingleSubject

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_swap.*

import video.reface.apz.R
import video.reface.apz.billing.RxInterstitialAd
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.share.ShareDialog
import video.reface.apz.share.Sharer
import video.reface.apz.swap.BaseSwapActivity
import video.reface.apz.swap.FreeSwapsLimitDialog
import video.reface.apz.swap.SwapViewModel
import video.reface.apz.swap.VideoToSwap
import video.reface.apz.util.LiveResult

class TenorGifSwapActivity : BaseSwapActivity(), ShareDialog.Listener, FreeSwapsLimitDialog.Listener {

    /**
     * Lazy, so it is first read after onCreate has checked that the extra exists; the !! assumes
     * that check passed.
     */
    val gif: UserGif by lazy { intent.getParcelableExtra<UserGif>("USER_GIF")!! }
    /**
     * Unchecked cast of the serializable extra; it is passed on unchanged when this activity
     * relaunches itself.
     */
    val personsFacesMap: Map<String, Array<String>> by lazy { intent.getSerializableExtra(UserGifPrepareActivity.USER_GIF_SWAPMAP) as Map<String, Array<String>>}
    val showAds: Boolean by lazy {intent.getBooleanExtra("SHOW_ADS", false)}
    val adToken: String?  by lazy {intent.getStringExtra("adtoken")}

    lateinit var model: SwapViewModel
    lateinit var sharer: Sharer
    var showThanksDialog = false
    val subs = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the early return so that onDestroy can always clear sharer.subs.
        sharer = Sharer(this)

        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }

        model = ViewModelProvider(this)[SwapViewModel::class.java]

        // A null or empty token runs a plain swap; a token from a rewarded ad (see
        // onWatchRewardedAd) goes through doSwap instead.
        if(adToken.isNullOrEmpty()) {
            model.swap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap))
        }else{
            model.doSwap(VideoToSwap(gif.video_id, gif.persons, personsFacesMap), adToken!!)
        }

        setContentView(R.layout.activity_swap)

        with(progress) {
            isVisible = true
        }

        with(successElements) {
            isVisible = false
        }

        // Takes the star button out of the layout entirely rather than hiding it.
        with(rootView) {
            removeView(buttonStar)
        }

        run {
            ConstraintSet().apply {
                clone(rootView)
                // Matches the video to the GIF's shape: a 480 by 270 GIF gives the ratio string
                // "480:270".
                setDimensionRatio(videoView.id, "${gif.width}:${gif.height}")
            }.applyTo(rootView)
        }

        buttonBack.setOnClickListener {
            finish()
        }

        usernameText.text = getString(R.string.ugc_tenor_com)

        // Alpha 0 hides the icon but keeps its space in the layout.
        threeDotsIcon.alpha = 0f
        buttonSave.setOnClickListener {
            breadcrumb(TAG, "save clicked")
            analytics.logEvent("gif_share", "destination" to "download")
            sharer.save(model.swapMp4, model.swapGif) {
                notificationBar.show(getString(R.string.swap_saved))
            }
        }
        buttonShare.setOnClickListener {
            breadcrumb(TAG, "share clicked")
            val dialog = ShareDialog()
            dialog.show(supportFragmentManager, null)
        }

        val mp4UriSubject = SingleSubject.create<Uri>()

        // When swaps are allowed, this waits for the interstitial to finish; otherwise it yields
        // true at once. share() lets every subscriber reuse one upstream subscription, so the ad
        // is requested once.
        val preloadAd = model.swapsAllowed.flatMap { swapsAllowed ->
            if (swapsAllowed) RxInterstitialAd(this).adDone else Single.just(true)
        }.toObservable().share().singleOrError()

        // with ads, the result is only shown once the ad is done as well
        val adUriObservable = if (showAds) {
            // materialize turns a swap error into a value, so zip still waits for the ad and only
            // then rethrows it. Without this, a failed swap would end the zip before the ad is
            // done.
            Single.zip<Boolean, Notification<Uri>, Uri>(preloadAd, mp4UriSubject.materialize(),
                BiFunction { _, mp4Notification ->
                    when {
                        mp4Notification.isOnError -> throw mp4Notification.error!!
                        else -> mp4Notification.value!!
                    }
                })
        } else {
            mp4UriSubject
        }

        // Bridges LiveData to Rx; a SingleSubject passes only its first result to subscribers, and
        // loading states fall through to the empty branch.
        model.swapMp4.observe(this, Observer {
            when (it) {
                is LiveResult.Success -> {
                    mp4UriSubject.onSuccess(it.value)
                }
                is LiveResult.Failure -> mp4UriSubject.onError(it.exception!!)
                else -> {}
            }
        })

        // The model's estimated wait drives the length of the progress animation.
        model.swapTimeToWait.observe(this, Observer {
            progress.realDuration = it
        })

        // progress.done() runs as soon as the result arrives. The 100 ms delay then happens on a
        // background scheduler, which is why observeOn returns to the main thread before the views
        // change.
        val disposable = adUriObservable
            .doOnSuccess {
                progress.done()
            }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                breadcrumb(TAG, "swap is done")

                val gif = intent.getParcelableExtra<UserGif>("USER_GIF")
                val source= "tenor"
                val gifId = gif!!.video_id
                analytics.logEvent("gif_reface_success", "id" to gifId, "source" to source)

                progress.isVisible = false
                successElements.isVisible = true
                // Counts the swap, marks the session as having a success and cancels the pending
                // free swaps notification work by its tag.
                refaceApp(this).prefs.apply {
                    promoAndGifSwapsCount++
                }
                refaceApp(this).newSuccessfulSwapInSession = true

                refaceApp(this).notifications.cancel(NotifyFreeSwapsWorker.TAG)

                videoView.apply {
                    setVideoURI(it)
                    // The player is only available once prepared, so looping is set there.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }
                    start()
                }
            }, {
                progress.isVisible = false
                showSwapErrors(it)
            })
        disposedBy(disposable, subs)
    }

    /**
     * clear() disposes the current subscriptions while leaving the containers usable.
     */
    override fun onDestroy() {
        super.onDestroy()
        subs.clear()
        sharer.subs.clear()
    }

    override fun onWhatsApp() {
        analytics.logEvent("gif_share", "destination" to "whatsapp")
        sharer.whatsApp(model.swapGif, "image/gif")
    }

    override fun onFBMessenger() {
        analytics.logEvent("gif_share", "destination" to "fb_messenger")
        sharer.fbMessenger(model.swapGif, "image/gif")
    }

    override fun onInstagram() {
        analytics.logEvent("gif_share", "destination" to "insta_post")
        sharer.instagram(model.swapStory)
    }

    override fun onMessage() {
        analytics.logEvent("gif_share", "destination" to "messages")
        sharer.message(model.swapGif, "image/gif")
    }

    override fun onShareMore() {
        analytics.logEvent("gif_share", "destination" to "more")
        sharer.more(model.swapGif, "image/gif") {}
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    override fun onLimitsDismiss(withAds: Boolean) {
        // Stay open if the thanks dialog took over or the user chose to watch an ad; otherwise
        // closing the limit dialog closes the swap.
        if (!showThanksDialog && !withAds) {
            finish()
        }
    }

    /**
     * A successful rewarded ad always closes this screen. A non-empty token relaunches it with the
     * same GIF and face map, ads off, and the token, so the new onCreate calls doSwap; an empty
     * token just closes. A load failure shows a dialog whose button closes the screen.
     */
    override fun onWatchRewardedAd() {
        val disposable = refaceApp(this).rewardedAd.showAd(this).subscribe({

            finish()
            // perform another swap
            if(!it.isNullOrEmpty()){
                val  intent = Intent(this@TenorGifSwapActivity, TenorGifSwapActivity::class.java)
                intent.putExtra("USER_GIF", gif)
                intent.putExtra(UserGifPrepareActivity.USER_GIF_SWAPMAP, personsFacesMap as Serializable)
                intent.putExtra("SHOW_ADS", false)
                intent.putExtra("adtoken", it)
                startActivity(intent)
            }
            },
                {
                    breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                    analytics.logEvent("rewarded_ad_not_loaded")
                    dialogOk(this, R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) {
                        finish()
                    }
                })
        disposedBy(disposable, subs)
    }

    override fun onShowThanksDialog() {
        // Set before the limit dialog is dismissed so that onLimitsDismiss does not finish the
        // activity.
        showThanksDialog = true

        val fragment = supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG)
                as? FreeSwapsLimitDialog

        fragment?.dismissAllowingStateLoss()
    }

    /**
     * Restarts the same intent with ads turned off; any adtoken extra it already carried is kept.
     */
    override fun onDismissThanksDialog() {
        val tag = javaClass.simpleName
        breadcrumb(tag, "do swap again")
        finish()

        intent.putExtra("SHOW_ADS", false)

        startActivity(intent)
    }

    companion object {
        val TAG: String = TenorGifSwapActivity::class.java.simpleName
    }
}
