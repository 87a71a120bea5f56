package g0.l.b.f.h.a;

/**
 * Pairs request a with loader b; neither field changes after construction.
 */
public final class ug1<AdT extends h10> {

    public final gg1 a;
    public final zg1<AdT> b;

    public ug1(gg1 request, zg1<AdT> loader) {
        this.a = request;
        this.b = loader;
    }
}
