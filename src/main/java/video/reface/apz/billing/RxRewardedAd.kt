package video.reface.apz.billing

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import video.reface.apz.util.RefaceHelpers
import java.io.Serializable
import java.util.UUID
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import video.reface.apz.R
import video.reface.apz.RefaceApp

class RxRewardedAd(val app: RefaceApp) : Serializable {
    var rewardedAd: RewardedAd? = null
    var isLoading: Boolean = false
    var adToken: String? = null

    fun createAndLoadRewardedAd() {
        isLoading = true
        rewardedAd = RewardedAd(app, app.getString(R.string.rewarded_ad_unit_id)).apply {
            loadAd(AdRequest.Builder().build(), AdLoadCallback(this@RxRewardedAd))
        }
    }

    // Shows the ad when it is loaded; otherwise starts loading and signals an error.
    fun showAd(activity: Activity): Single<String> {
        // Each subscription runs this check again, so the ad's loaded state is read when
        // subscribed, not when showAd is called.
        return Single.create<String> { emitter ->
            val currentAd = rewardedAd
            if (currentAd != null) {
                val loaded = currentAd.isLoaded
                if (loaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            RefaceHelpers.breadcrumb(TAG, "ad shown")
                            app.analytics.logEvent("ad_banner_shown", "advertiser" to true)
                        }

                        // Only the message becomes the error; the code goes only into the breadcrumb.
                        override fun onRewardedAdFailedToShow(adError: AdError) {
                            RefaceHelpers.breadcrumb(TAG, "rewarded ad show error: ${adError.code}")
                            emitter.onError(Throwable(adError.message))
                        }

                        // Stores the token onRewardedAdClosed emits: the ad's response id, or a
                        // random UUID when there is none.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            app.analytics.logEvent("ad_reward_earned")
                            adToken = rewardedAd?.responseInfo?.responseId ?: UUID.randomUUID().toString()
                        }

                        override fun onRewardedAdClosed() {
                            RefaceHelpers.breadcrumb(TAG, "rewarded ad closed")
                            // A finished emitter gets nothing more; a null token is emitted as "".
                            if (!emitter.isDisposed) {
                                emitter.onSuccess(adToken ?: "")
                            }
                            // Runs whether or not anything was emitted, so a new ad is always
                            // loaded after a close.
                            createAndLoadRewardedAd()
                        }
                    }
                    rewardedAd?.let {
                        it.show(activity, adCallback)
                    }
                    // After showing, this returns without emitting success or error.
                    return@create
                }
            }
            // A new load starts only when none is in progress, so repeated calls do not start
            // overlapping loads.
            if (!isLoading) {
                createAndLoadRewardedAd()
            }
            val error = Throwable("Ad not loaded")
            // If the emitter does not take the error, RxJava's error handler gets it instead of it
            // being dropped.
            emitter.onError(error)
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        val TAG: String = RxRewardedAd::class.java.simpleName
    }
}
