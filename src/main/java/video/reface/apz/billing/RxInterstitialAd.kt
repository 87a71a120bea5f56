/*
 * Wraps loading and showing one interstitial ad in a Single<Boolean> that emits true when the ad
 * is closed, fails to load, or is still not loaded after 10 seconds. The work is subscribed on the
 * main thread, and replay(1).autoConnect() loads the ad on the first subscription only, handing
 * the cached true to later subscribers.
 */
package video.reface.apz.billing

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.util.breadcrumb

class RxInterstitialAd(context: Context) {

    companion object {
        private val TAG = RxInterstitialAd::class.java.simpleName
    }

    /**
     * The emitter only ever calls onSuccess(true), so callers learn that the ad step is over, not
     * how it went.
     */
    val adDone: Single<Boolean> = Single.create<Boolean> { emitter ->
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        interstitialAd.loadAd(AdRequest.Builder().build())
        // gives up on the ad if it has not loaded within 10 seconds
        val timeoutSub = Single.timer(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A loaded ad is left to finish through onAdClosed; only an unloaded one is
                // abandoned, and its listener is cleared so a late load does not show it.
                if (!interstitialAd.isLoaded) {
                    interstitialAd.adListener = null
                    breadcrumb(TAG, "ad timeout")
                    emitter.onSuccess(true)
                }
            }, {
            })
        interstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                breadcrumb(TAG, "ad closed")
                emitter.onSuccess(true)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                breadcrumb(TAG,"ad error: ${error.code}")
                emitter.onSuccess(true)
            }

            override fun onAdLeftApplication() {}

            override fun onAdOpened() {
                breadcrumb(TAG, "ad shown")
                (context.applicationContext as RefaceApp).analytics.logEvent("ad_banner_shown", "advertiser" to true)
            }

            // shows the ad as soon as it is loaded; its close emits the result
            override fun onAdLoaded() {
                interstitialAd.show()
            }

            override fun onAdClicked() {
                (context.applicationContext as RefaceApp).analytics.logEvent("ad_banner_click", "advertiser" to true)
            }
        }
        // Runs once the emitter has emitted or been disposed, detaching the listener and stopping
        // the timer so neither fires again.
        emitter.setCancellable {
            interstitialAd.adListener = null
            timeoutSub.dispose()
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
        .toObservable()
        .replay(1)
        .autoConnect()
        .singleOrError()

}
