package g0.l.b.f.h.a;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzva;

import java.util.UUID;

import video.reface.apz.analytics.Analytics;
import video.reface.apz.billing.RxRewardedAd;
import video.reface.apz.billing.RxRewardedAd$showAd$1$adCallback$1;

/**
 * Forwards rewarded ad events to callback a_5, which must be a RxRewardedAd$showAd$1$adCallback$1.
 * All events are ignored when it is null.
 */
public final class uh extends ih {

    public final g0.l.b.f.a.d0.c a_5;

    public uh(g0.l.b.f.a.d0.c callback) {
        this.a_5 = callback;
    }

    @Override
    public final void C1(zzva error) {
        g0.l.b.f.a.d0.c callback = this.a_5;
        if (callback != null) {
            g0.l.b.f.a.a adError = error.z0();
            RxRewardedAd$showAd$1$adCallback$1 adCallback = (RxRewardedAd$showAd$1$adCallback$1) callback;
            g0.l.d.n.h.breadcrumb(RxRewardedAd.TAG, g0.c.b.a.a.H("rewarded ad show error: ").append(adError.a).toString());
            k0.b.u emitter = adCallback.$emitter;
            // Only adError.b becomes the error message; adError.a goes only into the breadcrumb.
            Throwable throwable = new Throwable(adError.b);
            // When d returns false the emitter did not take the error, so it goes to T0 instead of
            // being lost.
            if (!((k0.b.b0.e.f.a.a_2) emitter).d(throwable)) {
                g0.l.d.n.h.T0(throwable);
            }
        }
    }

    @Override
    public final void R1() {
        g0.l.b.f.a.d0.c callback = this.a_5;
        if (callback != null) {
            RxRewardedAd$showAd$1$adCallback$1 adCallback = (RxRewardedAd$showAd$1$adCallback$1) callback;
            g0.l.d.n.h.breadcrumb(RxRewardedAd.TAG, "ad shown");
            Analytics analytics = adCallback.this$0.this$0.app.getAnalytics();
            m0.d[] params = new m0.d[1];
            Boolean value = Boolean.TRUE;
            params[0] = new m0.d<>("advertiser", value);
            analytics.logEvent("ad_banner_shown", params);
        }
    }

    /**
     * Intentionally a no-op; the error code is neither logged nor emitted.
     */
    @Override
    public final void R6(int errorCode) {
        // The callback ignores this event.
    }

    @Override
    public final void T(ch rewardEvent) {
        // Stores a token for l1 to emit later. It uses the value from the ad's remote info when
        // one is available. A random UUID is used instead when rewardedAd is null, the info is
        // null, or y5 fails or returns null.
        g0.l.b.f.a.d0.c callback = this.a_5;
        if (callback != null) {
            RxRewardedAd$showAd$1$adCallback$1 adCallback = (RxRewardedAd$showAd$1$adCallback$1) callback;
            String adToken = null;
            adCallback.this$0.this$0.app.getAnalytics().logEvent("ad_reward_earned");
            RxRewardedAd rxRewardedAd = adCallback.this$0.this$0;
            g0.l.b.f.a.d0.b rewardedAd = rxRewardedAd.rewardedAd;
            if (rewardedAd != null) {
                sh rewardedAdImpl = rewardedAd.a;
                ck2 remoteInfo;
                try {
                    // A failed lookup is logged and handled as missing info, so a random token is
                    // still produced.
                    remoteInfo = rewardedAdImpl.a.n();
                } catch (RemoteException e) {
                    g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
                    remoteInfo = null;
                }
                g0.l.b.f.a.q info = g0.l.b.f.a.q.a(remoteInfo);
                if (info != null) {
                    try {
                        adToken = info.a.y5();
                    } catch (RemoteException e) {
                        // Fall back to a random token below.
                    }
                    if (adToken == null) {
                        adToken = UUID.randomUUID().toString();
                    }
                } else {
                    adToken = UUID.randomUUID().toString();
                }
            } else {
                adToken = UUID.randomUUID().toString();
            }
            rxRewardedAd.adToken = adToken;
        }
    }

    @Override
    public final void l1() {
        g0.l.b.f.a.d0.c callback = this.a_5;
        if (callback != null) {
            RxRewardedAd$showAd$1$adCallback$1 adCallback = (RxRewardedAd$showAd$1$adCallback$1) callback;
            g0.l.d.n.h.breadcrumb(RxRewardedAd.TAG, "rewarded ad closed");
            k0.b.u emitter = adCallback.$emitter;
            // Success is emitted only while a() returns false, so an emitter that has already
            // finished gets nothing more.
            if (!((k0.b.b0.e.f.a.a_2) emitter).a()) {
                k0.b.u successEmitter = adCallback.$emitter;
                String adToken = adCallback.this$0.this$0.adToken;
                // A null token is emitted as an empty string.
                String token = adToken == null ? "" : adToken;
                ((k0.b.b0.e.f.a.a_2) successEmitter).b(token);
            }
            // Runs whether or not anything was emitted, so a new ad is always loaded after a
            // close.
            adCallback.this$0.this$0.createAndLoadRewardedAd();
        }
    }
}
