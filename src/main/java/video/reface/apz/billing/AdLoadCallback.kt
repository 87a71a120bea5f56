/*
 * Feeds rewarded-ad load results back to RxRewardedAd. A successful load does nothing. A failure
 * clears isLoading, so a later showAd can start a fresh load, and logs the error code.
 */
package video.reface.apz.billing

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import video.reface.apz.util.RefaceHelpers

class AdLoadCallback(private val rxRewardedAd: RxRewardedAd) : RewardedAdLoadCallback() {
    override fun onRewardedAdLoaded() {
    }

    override fun onRewardedAdFailedToLoad(error: LoadAdError) {
        rxRewardedAd.isLoading = false
        RefaceHelpers.breadcrumb(RxRewardedAd.TAG, "rewarded ad error: ${error.code}")
    }
}
