package unnamed;

import video.reface.apz.newimage.ImageGalleryActivity$onCreate$cursorObserver$1;

/**
 * The target must be an ImageGalleryActivity$onCreate$cursorObserver$1. Index 0 only finishes the
 * activity.
 */
public final class RestartActivityAction extends m0.o.c.j implements m0.o.b.a<m0.h> {
    public final int index;
    public final Object target;

    public RestartActivityAction(int i, Object obj) {
        super(0);
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                ((ImageGalleryActivity$onCreate$cursorObserver$1) this.target).this$0.finish();
                return m0.h.a;
            // Finishes first, then relaunches the activity with its own current intent.
            case 1:
                ((ImageGalleryActivity$onCreate$cursorObserver$1) this.target).this$0.finish();
                ((ImageGalleryActivity$onCreate$cursorObserver$1) this.target).this$0.startActivity(((ImageGalleryActivity$onCreate$cursorObserver$1) this.target).this$0.getIntent());
                return m0.h.a;
            // Any other index throws a NullPointerException.
            default:
                throw null;
        }
    }
}
