package g0.l.b.f.h.a;

import java.util.Map;

public final class ug0 implements z5 {
    public static final z5 a = new ug0();

    /**
     * Sets the runtime's view to visible (0 is View.VISIBLE); the map is ignored. The runtime must
     * be a tr.
     */
    @Override
    public final void a(Object runtime, Map map) {
        ((tr) runtime).getView().setVisibility(0);
    }
}
