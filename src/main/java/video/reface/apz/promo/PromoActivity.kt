/*
 * Shows the result of a promo face swap, plays it in a loop, and lets the user save or share it.
 * Launch extras are read lazily from the intent; onCreate starts the swap in PromoViewModel,
 * either a plain promo swap or one backed by a rewarded-ad token. The LiveData result is pushed
 * into a SingleSubject, which is zipped with an optional interstitial ad, so the success UI
 * appears only after both finish. The dialog listener overrides share through Sharer, handle the
 * free-swap limit flow, and restart this activity for another attempt. Each subscription is added
 * to subs, and both subs and the Sharer's subscriptions are disposed in onDestroy.
 */
package video.reface.apz.promo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.codemybrainsout.ratingdialog.RatingDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_promo.*
import video.reface.apz.R
import video.reface.apz.billing.RxInterstitialAd
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.reface.Author
import video.reface.apz.share.PromoShareDialog
import video.reface.apz.share.Sharer
import video.reface.apz.swap.BaseSwapActivity
import video.reface.apz.swap.FreeSwapsLimitDialog
import video.reface.apz.ugc.UgcReportDialog
import video.reface.apz.ugc.UgcTestWarningDialog
import video.reface.apz.util.LiveResult
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.gone
import video.reface.apz.util.refaceApp

class PromoActivity : BaseSwapActivity(), PromoShareDialog.Listener,
    FreeSwapsLimitDialog.Listener, UgcReportDialog.Listener {

    /**
     * Is false when the extra is absent. When true, the result screen also waits for an
     * interstitial ad.
     */
    private val showAds: Boolean by lazy { intent.getBooleanExtra("SHOW_ADS", false) }

    /**
     * Is set only when the activity is relaunched after a rewarded ad. A non-empty value makes
     * onCreate call doSwap instead of promoSwap.
     */
    private val adToken: String? by lazy { intent.getStringExtra("adtoken") }
    /**
     * Is -1 when the extra is missing. It is lazy because the intent can be read only after the
     * activity is created, not at field initialisation.
     */
    val promoId: Long by lazy { intent.getLongExtra("video.reface.apz.PROMO_ID", -1L) }
    private val videoId: String? by lazy {
        intent.getStringExtra(
            "video.reface.apz.VIDEO_ID"
        )
    }
    /**
     * Its username fills usernameText. A null author and an empty username give the same result:
     * an empty label.
     */
    private val promoAuthor: Author? by lazy {
        intent.getParcelableExtra<Author>(
            "video.reface.apz.UGC_AUTHOR"
        )
    }

    /**
     * Is assigned in onCreate before any listener is attached, so every analytics call in the
     * click and share handlers finds it set.
     */
    private lateinit var promoTitle: String

    /**
     * Is set by onShowThanksDialog and read by onLimitsDismiss. It keeps the screen open while the
     * thanks dialog replaces the limit dialog.
     */
    private var showThanksDialog = false

    lateinit var model: PromoViewModel

    lateinit var sharer: Sharer
    private val subs = CompositeDisposable()

    /**
     * One instance is created per button. The view id given at construction, not the clicked view,
     * picks the branch, so an unknown id does nothing.
     */
    private inner class ClickListener(private val id: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (id) {
                R.id.buttonClose -> finish()
                R.id.threeDotsIcon -> {
                    refaceApp().analytics.logEvent("content_dots_tap",
                        "source" to "promo",
                        "promo_id" to promoId,
                        "promo_title" to promoTitle
                    )

                    // Passes the source, video id, promo id and title to the warning dialog as
                    // arguments. The promo id is passed as a string.
                    val warningDialog = UgcTestWarningDialog()
                    warningDialog.arguments = bundleOf(
                        "SOURCE_EXTRA" to "promo",
                        "video.reface.apz.VIDEO_ID" to videoId!!,
                        "video.reface.apz.PROMO_ID" to promoId.toString(),
                        "video.reface.apz.PROMO_TITLE" to promoTitle
                    )
                    warningDialog.show(supportFragmentManager, UgcTestWarningDialog.TAG)
                }
                R.id.buttonPromoSave -> {
                    breadcrumb(TAG, "save to gallery clicked")
                    analytics.logEvent("promo_share",
                        "destination" to "download",
                        "id" to model.promoId.toString(),
                        "result_id" to model.promoResultId.toString(),
                        "title" to promoTitle)

                    analytics.logEvent("promo_reface_save", "promo_id" to promoId.toString(),
                            "promo_title" to promoTitle,
                            "promo_created_by" to "reface_ai")

                    // The spinner and overlay stay up during the save and are hidden 420 ms after
                    // the save callback runs.
                    progressSpinner.visibility = View.VISIBLE
                    vail.visibility = View.VISIBLE
                    // Is read before saving, so the callback writes this value plus one. For
                    // example, 0 becomes 1, which is the value onClose looks for.
                    val promoSavedCount = refaceApp().prefs.prefs.getInt("promo_saved_count", 0)

                    sharer.save(model.promoResult, null) {

                        refaceApp().prefs.prefs.edit()
                            .putInt("promo_saved_count", promoSavedCount + 1)
                            .apply()

                        progressSpinner.postDelayed({
                            progressSpinner?.gone(true)
                            vail?.gone(true)
                        }, 420)

                        // Checks the tag first, so repeated saves do not stack a second share
                        // dialog on top of an open one.
                        if (supportFragmentManager.findFragmentByTag(PromoShareDialog.TAG) == null) {
                            PromoShareDialog().show(supportFragmentManager,
                                PromoShareDialog.TAG)
                        }
                    }
                }
            }
        }
    }


    override fun onClose() {
        // Shows the rating prompt when the count modulo 10 is 1, that is, after the 1st, 11th,
        // 21st save and so on. A count of 0 or 10 shows nothing.
        val promoSavedCount = refaceApp().prefs.prefs.getInt("promo_saved_count", 0)
        if (promoSavedCount % 10 == 1) {
            val rateUs = RatingDialog.Builder(this)
                .threshold(4f)
                .positiveButtonText(getString(R.string.rate_us_not_now))
                .negativeButtonText(getString(R.string.rate_us_never))
                .formCancelText(getString(R.string.rate_us_cancel))
                .formSubmitText(getString(R.string.rate_us_submit))
                .ratingBarColor(R.color.colorYellow)
                .positiveButtonTextColor(R.color.colorMaterialButton)
                .negativeButtonTextColor(R.color.colorMaterialButton)
                .onRatingChanged { rating, _ ->
                    analytics.logEvent("rate_us_rating", "rating" to rating.toInt())
                }
                .onRatingBarFormSumbit { feedback ->
                    analytics.logEvent("rate_us_feedback",
                        "feedback" to feedback.substring(0, min(100, feedback.length)))
                }
                .build()
                .apply {
                    setOnShowListener { analytics.logEvent("rate_us_shown") }
                }
            rateUs.show()
        }
    }

    /**
     * Like the other share handlers, this logs both the generic promo_share event and the
     * promo_reface_share_tap event, then hands the result to one Sharer target.
     */
    override fun onInstagram() {
        analytics.logEvent("promo_share",
            "destination" to "insta_post",
            "id" to model.promoId.toString(),
            "result_id" to model.promoResultId.toString(),
            "title" to promoTitle)

        analytics.logEvent("promo_reface_share_tap",
            "promo_id" to promoId.toString(),
            "promo_title" to promoTitle,
            "promo_created_by" to "reface_ai",
            "share_destination" to "instagram")

        sharer.instagram(model.promoResult)
    }

    override fun onMessenger() {
        analytics.logEvent("promo_share",
            "destination" to "fb_messenger",
            "id" to model.promoId.toString(),
            "result_id" to model.promoResultId.toString(),
            "title" to promoTitle)

        analytics.logEvent("promo_reface_share_tap",
            "promo_id" to promoId.toString(),
            "promo_title" to promoTitle,
            "promo_created_by" to "reface_ai",
            "share_destination" to "messenger")

        sharer.fbMessenger(model.promoResult, "video/mp4")
    }

    override fun onWhatsApp() {
        analytics.logEvent("promo_share",
            "destination" to "whatsapp",
            "id" to model.promoId.toString(),
            "result_id" to model.promoResultId.toString(),
            "title" to promoTitle)

        analytics.logEvent("promo_reface_share_tap",
            "promo_id" to promoId.toString(),
            "promo_title" to promoTitle,
            "promo_created_by" to "reface_ai",
            "share_destination" to "whatsapp")

        sharer.whatsApp(model.promoResult, "video/mp4")
    }

    override fun onShareMore() {
        analytics.logEvent("promo_share",
            "destination" to "more",
            "id" to model.promoId.toString(),
            "result_id" to model.promoResultId.toString(),
            "title" to promoTitle)

        analytics.logEvent("promo_reface_share_tap",
            "promo_id" to promoId.toString(),
            "promo_title" to promoTitle,
            "promo_created_by" to "reface_ai",
            "share_destination" to "more")

        // Unlike the other share targets, "more" shows the spinner and overlay until Sharer's
        // completion callback hides them again.
        progressSpinner.visibility = View.VISIBLE
        vail.visibility = View.VISIBLE

        sharer.more(model.promoResult, "video/mp4") {
            progressSpinner.visibility = View.GONE
            vail.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The model is obtained and given the promo id before a swap starts. With this order, the
        // swap runs with the right id.
        model = ViewModelProvider(this)[PromoViewModel::class.java]

        model.promoId = promoId

        if (adToken.isNullOrEmpty()) {
            model.promoSwap()
        } else {
            model.doSwap(adToken!!)
        }

        // Falls back to "unknown" when no title was passed.
        promoTitle = intent.getStringExtra("video.reface.apz.PROMO_TITLE") ?: "unknown"

        // Sets the layout before any synthetic view property, such as progress or buttonClose, is
        // touched.
        setContentView(R.layout.activity_promo)

        progress.visibility = View.VISIBLE
        successElements.visibility = View.GONE

        buttonClose.setOnClickListener(ClickListener(R.id.buttonClose))

        usernameText.text = if (promoAuthor?.username.isNullOrEmpty()) ""
        else "@${promoAuthor?.username}"

        threeDotsIcon.setOnClickListener(ClickListener(R.id.threeDotsIcon))

        buttonPromoSave.setOnClickListener(ClickListener(R.id.buttonPromoSave))

        sharer = Sharer(this)

        // SingleSubject keeps its first result for later subscribers, so the LiveData observer
        // below may fire before the startAdAndSwap chain subscribes.
        val swapDone = SingleSubject.create<Uri>()

        // the interstitial ad is only shown when swaps are allowed
        val adDone = model.swapsAllowed
                .flatMap {
                    // When swaps are allowed, adDone waits for the interstitial. Otherwise it
                    // succeeds at once with true. The cache and singleOrError calls replay this
                    // single outcome to every subscriber, so the ad is not shown twice.
                    when (it) {
                        true -> RxInterstitialAd(this).adDone
                        else -> Single.just(true)
                    }
                }
                .toObservable()
                .cache()
                .singleOrError()

        // Without ads, the screen waits only on the swap result.
        val startAdAndSwap: Single<Uri> = when (showAds) {
            true -> {
                // Materialize turns a swap error into a value, so zip still waits for the ad to
                // finish before the error is rethrown below. The ad result is ignored.
                Singles.zip(adDone, swapDone.materialize()) { _, swapResult ->
                    if (swapResult.isOnError) throw swapResult.error!!
                    swapResult.value!!
                }
            }
            else -> {
                swapDone
            }
        }

        // Connects the ViewModel's LiveData to the Rx chain. Success and Failure complete the
        // subject, and Loading is ignored.
        model.promoResult.observe(this, Observer { result ->
            when (result) {
                is LiveResult.Success -> {
                    swapDone.onSuccess(result.value)
                }
                is LiveResult.Failure -> {
                    swapDone.onError(result.exception!!)
                }
                is LiveResult.Loading -> {}
            }
        })

        startAdAndSwap
            .doOnSuccess {
                // Runs before the delay, so the progress view completes its animation during the
                // 100 ms pause before the UI switches.
                progress.done()
            }
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                breadcrumb(TAG, "ad and promo-swap are done")
                analytics.logEvent("promo_reface_success", "promo_id" to promoId.toString(),
                        "promo_title" to promoTitle,
                        "promo_created_by" to "reface_ai")

                progress.visibility = View.GONE
                successElements.visibility = View.VISIBLE

                // Marks the app-wide session as having a successful swap.
                refaceApp().newSuccessfulSwapInSession = true

                // Cancels the pending free-swaps notification.
                refaceApp().notifications.cancel(NotifyFreeSwapsWorker.TAG)

                val prefs = refaceApp().prefs
                // Increments the stored combined promo and gif swap count by one.
                prefs.promoAndGifSwapsCount = prefs.promoAndGifSwapsCount + 1

                video.setVideoURI(uri)
                // Looping is enabled when the player is prepared, so the result keeps replaying.
                // onResume restarts it after the screen returns.
                video.setOnPreparedListener { mp -> mp.isLooping = true }
                video.start()

            }, { exception ->
                progress.visibility = View.GONE
                // Hands any swap or ad error to BaseSwapActivity, which decides which dialog to
                // show.
                showSwapErrors(exception)
            }).disposedBy(subs)
    }

    override fun onReportSent() {
        notificationBar.show(getString(R.string.ugc_reported_text))
    }


    override fun onResume() {
        super.onResume()
        video.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the Sharer's own subscriptions along with this activity's subscriptions, so
        // save and share callbacks do not run against a destroyed activity.
        sharer.subs.dispose()
        subs.dispose()
    }

    override fun onShowThanksDialog() {
        showThanksDialog = true

        // Dismisses with state loss allowed, so the call does not throw if the state has already
        // been saved.
        val dialog = supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog
        dialog?.dismissAllowingStateLoss()
    }

    override fun onDismissThanksDialog() {
        // Relaunches this activity with the same intent, so the promo, title, author and any
        // adtoken carry over. Only SHOW_ADS is forced to false, so the retry skips the
        // interstitial.
        breadcrumb(javaClass.simpleName, "do swap again")
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onLimitsDismiss(withAds: Boolean) {
        // Closes the screen only when no thanks dialog was requested and the user did not choose
        // to watch an ad.
        if (!showThanksDialog && !withAds) {
            finish()
        }
    }

    override fun onWatchRewardedAd() {
        // The ad emits a token string. A non-empty token relaunches the swap with it, while an
        // empty or null token only closes the screen.
        refaceApp().rewardedAd.showAd(this)
                .subscribe({
                    finish()
                    when (!it.isNullOrEmpty()) {
                        true -> {
                            // The new intent carries the same promo, author included.
                            val intent = Intent(this@PromoActivity, PromoActivity::class.java)
                            intent.putExtra("SHOW_ADS", false)
                            intent.putExtra("adtoken", it)
                            intent.putExtra("video.reface.apz.PROMO_ID", promoId)
                            intent.putExtra("video.reface.apz.PROMO_TITLE", promoTitle)
                            intent.putExtra("video.reface.apz.VIDEO_ID", videoId)
                            intent.putExtra("video.reface.apz.UGC_AUTHOR", promoAuthor)
                            startActivity(intent)
                        }
                        false -> {}
                    }
                },
                        {
                            // If the rewarded ad cannot be shown, the failure is logged and an
                            // error dialog is shown. Closing that dialog finishes the activity.
                            breadcrumb(TAG, "failed to load rewarded ad: ${it.message}")
                            analytics.logEvent("rewarded_ad_not_loaded")
                            dialogOk(this@PromoActivity, R.string.dialog_oops_load_ad_error, R.string.dialog_try_again_later_message) {
                                finish()
                            }
                        }
                ).disposedBy(subs)
    }

    companion object {
        /**
         * Used as the breadcrumb tag in this activity.
         */
        val TAG: String = PromoActivity::class.java.simpleName
    }
}
