package video.reface.apz.billing

import g0.l.b.f.a.d0.d
import g0.l.b.f.a.m
import video.reface.apz.util.RefaceHelpers as h

class AdLoadCallback(private val rxRewardedAd: RxRewardedAd) : d() {
    override fun onRewardedAdLoaded() {
    }

    override fun onRewardedAdFailedToLoad(error: m) {
        // Clearing the flag lets the next showAd call start a new load.
        rxRewardedAd.isLoading = false
        h.breadcrumb(RxRewardedAd.TAG, "rewarded ad error: ${error.a}")
    }
}
