package unnamed;

/**
 * Seven shared instances that differ only in index. The constructor accepts any int, so a bad
 * index only fails when invoke runs.
 */
public final class UnitAction extends m0.o.c.j implements m0.o.b.a<m0.h> {
    public static final UnitAction noOp0 = new UnitAction(0);
    public static final UnitAction noOp1 = new UnitAction(1);
    public static final UnitAction noOp2 = new UnitAction(2);
    public static final UnitAction noOp3 = new UnitAction(3);
    public static final UnitAction noOp4 = new UnitAction(4);
    public static final UnitAction noOp5 = new UnitAction(5);
    public static final UnitAction noOp6 = new UnitAction(6);
    public final int index;

    public UnitAction(int i) {
        super(0);
        this.index = i;
    }

    // Every variant does nothing and returns the unit value.
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return m0.h.a;
            case 1:
                return m0.h.a;
            case 2:
                return m0.h.a;
            case 3:
                return m0.h.a;
            case 4:
                return m0.h.a;
            case 5:
                return m0.h.a;
            case 6:
                return m0.h.a;
            default:
                // Any index outside 0–6 throws a NullPointerException here.
                throw null;
        }
    }
}
