package g0.l.b.f.h.a;

import android.os.RemoteException;

public final class ui implements fj {

    public final String a;

    public ui(String value) {
        this.a = value;
    }

    @Override
    public final void a(vt target) throws RemoteException {
        target.s7(this.a);
    }
}
