package video.reface.apz.billing

import android.app.Activity
import android.os.RemoteException
import g0.l.b.f.a.d0.b
import g0.l.b.f.a.d0.c
import g0.l.b.f.e.m.f
import app.ads.reward.uh
import video.reface.apz.util.RefaceHelpers as h
import java.io.Serializable
import k0.b.t
import k0.b.y.a.a
import video.reface.apz.RefaceApp

class RxRewardedAd(val app: RefaceApp) : Serializable {
    var rewardedAd: b? = null
    var isLoading: Boolean = false
    var adToken: String? = null

    fun createAndLoadRewardedAd() {
    }

    // Shows the ad when it is loaded; otherwise starts loading and signals an error.
    fun showAd(activity: Activity): t<String> {
        // Each subscription runs this check again, so the ad's loaded state is read when
        // subscribed, not when showAd is called.
        return t.f<String> { emitter ->
            val currentAd = rewardedAd
            if (currentAd != null) {
                // A RemoteException while reading the load state is logged and counts as not
                // loaded, so the flow falls through to a reload and the error.
                val loaded = try {
                    currentAd.a.a.isLoaded()
                } catch (e: RemoteException) {
                    f.Y3("#007 Could not call remote method.", e)
                    false
                }
                if (loaded) {
                    val adCallback = object : c() {}
                    rewardedAd?.let {
                        try {
                            it.a.a.w6(uh(adCallback))
                            it.a.a.F2(g0.l.b.f.f.b(activity))
                        } catch (e: RemoteException) {
                            f.Y3("#007 Could not call remote method.", e)
                        }
                    }
                    // After showing, this returns without emitting success or error.
                    return@f
                }
            }
            // A new load starts only when none is in progress, so repeated calls do not start
            // overlapping loads.
            if (!isLoading) {
                createAndLoadRewardedAd()
            }
            val error = Throwable("Ad not loaded")
            // If the emitter does not take the error, it goes to h.T0 instead of being dropped.
            if (!(emitter as k0.b.b0.e.f.a.a_2).d(error)) {
                h.T0(error)
            }
        }.v(a.a())
    }

    companion object {
        val TAG: String = RxRewardedAd::class.java.simpleName
    }
}
