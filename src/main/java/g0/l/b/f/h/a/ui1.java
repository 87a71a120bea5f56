package g0.l.b.f.h.a;

public final class ui1 implements n90 {

    public final yh1 a;
    public final Throwable b;

    public ui1(yh1 errorSource, Throwable error) {
        this.a = errorSource;
        this.b = error;
    }

    /**
     * handler must be a wi1 and errorSource.a an ni1. Both fields of errorSource are passed along
     * with the stored error.
     */
    @Override
    public final void a(Object handler) {
        yh1 errorSource = this.a;
        ((wi1) handler).a((ni1) errorSource.a, errorSource.b, this.b);
    }
}
