package g0.l.b.f.h.a;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzvn;

/**
 * Offers three ways to produce the banner result: a through the remote gj2, d through the factory
 * in f, and c as a local cl2.
 */
public final class uh2 extends hi2 {

    public final vh2 f;
    public final Context b;
    public final zzvn c;
    public final String d;
    public final pa e;

    public uh2(vh2 mobileAdsFactory, Context context, zzvn adParcel, String adUnitId, pa adOptions) {
        this.f = mobileAdsFactory;
        this.b = context;
        this.c = adParcel;
        this.d = adUnitId;
        this.e = adOptions;
    }

    @Override
    public final Object a(gj2 network) throws RemoteException {
        // The trailing integer is passed unchanged on every call.
        return network.f6(new g0.l.b.f.f.b<>(this.b), this.c, this.d, this.e, 202510000);
    }

    @Override
    public final Object c() {
        // Passes the context and "banner" to vh2.a before returning a new cl2.
        vh2.a(this.b, "banner");
        return new cl2();
    }

    @Override
    public final Object d() throws RemoteException {
        return this.f.a.c(this.b, this.c, this.d, this.e, 1);
    }
}
