package g0.l.b.f.h.a;

import java.util.concurrent.ThreadFactory;

public final class uh1 implements g22 {
    @Override
    public final Object get() {
        ThreadFactory factory = new fh1();
        // Rejects a null result, as a non-nullable provider must; the factory built just above is
        // never null.
        g0.l.b.f.e.m.f.i1(factory, "Cannot return null from a non-@Nullable @Provides method");
        return factory;
    }
}
