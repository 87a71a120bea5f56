package unnamed;

import video.reface.apz.newimage.ImageGalleryActivity$onCreate$4;

/**
 * The target must be an ImageGalleryActivity$onCreate$4. Both indices finish the same activity.
 */
public final class FinishActivityAction extends m0.o.c.j implements m0.o.b.a<m0.h> {
    public final int index;
    public final Object target;

    public FinishActivityAction(int i, Object obj) {
        super(0);
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                ((ImageGalleryActivity$onCreate$4) this.target).this$0.finish();
                return m0.h.a;
            case 1:
                ((ImageGalleryActivity$onCreate$4) this.target).this$0.finish();
                return m0.h.a;
            // Any other index throws a NullPointerException.
            default:
                throw null;
        }
    }
}
