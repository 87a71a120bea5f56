package g0.l.b.f.h.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.zzauv;

/**
 * Binder stub for the rewarded video listener interface. Each incoming event is forwarded to the
 * mediation listener reached through the adapter held by listener a.
 */
public final class ug extends s42 implements qg {

    /**
     * May be null. Every event method then does nothing and returns normally.
     */
    public g0.l.b.f.a.c0.c a;

    public ug(g0.l.b.f.a.c0.c listener) {
        super("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
        this.a = listener;
    }

    /**
     * Returns null for a null binder. An in-process qg is returned as is, skipping the proxy; any
     * other binder is wrapped in an sg proxy.
     */
    public static qg E7(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener");
        if (localInterface instanceof qg) {
            return (qg) localInterface;
        }
        return new sg(binder);
    }

    // Dispatches incoming binder transactions by their code.
    @Override
    public final boolean D7(int code, Parcel data, Parcel reply, int flags) {
        // Codes 1 to 8 each map to one event method. Any other code returns false with nothing
        // written to reply.
        switch (code) {
            case 1:
                T6();
                break;
            case 2:
                j6();
                break;
            case 3:
                Z();
                break;
            case 4:
                S5();
                break;
            case 5: {
                // A null reward binder is passed on to n6 as null, not rejected.
                IBinder strongBinder = data.readStrongBinder();
                gg rewardItem;
                if (strongBinder == null) {
                    rewardItem = null;
                } else {
                    IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardItem");
                    rewardItem = localInterface instanceof gg ? (gg) localInterface : new ig(strongBinder);
                }
                n6(rewardItem);
                break;
            }
            case 6:
                y2();
                break;
            case 7:
                L1(data.readInt());
                break;
            case 8:
                onRewardedVideoCompleted();
                break;
            default:
                return false;
        }
        // Written only after a known event has been handled, so the caller's reply reports
        // success.
        reply.writeNoException();
        return true;
    }

    @Override
    public final void L1(int errorCode) {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            // The cast assumes listener is always a g0.l.a.d.k; any other implementation throws
            // ClassCastException here.
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            // The check runs before the remote call, so if it fails no event is forwarded.
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                // A RemoteException is only logged. The event is dropped, not retried.
                mediationListener.a.C2(new g0.l.b.f.f.b<>(adapter), errorCode);
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void S5() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.f7(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
            // Runs after the forward, which has already read the listener through zza above, so
            // clearing it here cannot affect this call.
            AbstractAdViewAdapter.zza(adapterListener.a, null);
        }
    }

    @Override
    public final void T6() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.b1(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void Z() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.B6(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void j6() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.f2(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void n6(gg rewardItem) {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            // Defaults to null when rewardItem is null or m() fails.
            String rewardType = null;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                yg remoteListener = mediationListener.a;
                g0.l.b.f.f.b wrapper = new g0.l.b.f.f.b<>(adapter);
                if (rewardItem != null) {
                    try {
                        rewardType = rewardItem.m();
                    } catch (RemoteException e) {
                        // Keep the default value.
                    }
                }
                // Defaults to 0 when rewardItem is null or H() fails. Each field is read on its
                // own, so a failure in m() still lets H() be tried.
                int rewardAmount = 0;
                if (rewardItem != null) {
                    try {
                        rewardAmount = rewardItem.H();
                    } catch (RemoteException e) {
                        // Keep the default value.
                    }
                }
                // The reward is always forwarded, even if both reads fell back to their defaults.
                remoteListener.c1(wrapper, new zzauv(rewardType, rewardAmount));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void onRewardedVideoCompleted() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.T2(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void y2() {
        g0.l.b.f.a.c0.c listener = this.a;
        if (listener != null) {
            g0.l.a.d.k adapterListener = (g0.l.a.d.k) listener;
            g0.l.b.f.a.c0.d.a rewardedListener = AbstractAdViewAdapter.zza(adapterListener.a);
            AbstractAdViewAdapter adapter = adapterListener.a;
            zg mediationListener = (zg) rewardedListener;
            d0.a0.t.q("#008 Must be called on the main UI thread.");
            try {
                mediationListener.a.z5(new g0.l.b.f.f.b<>(adapter));
            } catch (RemoteException e) {
                g0.l.b.f.e.m.f.Y3("#007 Could not call remote method.", e);
            }
        }
    }
}
