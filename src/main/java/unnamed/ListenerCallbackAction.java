package unnamed;

import video.reface.apz.newimage.ImageFragment;
import video.reface.apz.newimage.ImageFragment$onViewCreated$4;

/**
 * The target must be an ImageFragment$onViewCreated$4, or invoke throws ClassCastException. The
 * index picks which listener method runs.
 */
public final class ListenerCallbackAction extends m0.o.c.j implements m0.o.b.a<m0.h> {
    public final int index;
    public final Object target;

    public ListenerCallbackAction(int i, Object obj) {
        super(0);
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // The listener is read on each call, so whichever listener the fragment holds at that
        // moment is used. If it is null, the call does nothing but still returns unit.
        ImageFragment.Listener listener;
        switch (this.index) {
            case 0:
                listener = ((ImageFragment$onViewCreated$4) this.target).this$0.listener;
                if (listener != null) {
                    listener.retake();
                }
                return m0.h.a;
            case 1:
                listener = ((ImageFragment$onViewCreated$4) this.target).this$0.listener;
                if (listener != null) {
                    listener.skip();
                }
                return m0.h.a;
            // Does the same as index 0.
            case 2:
                listener = ((ImageFragment$onViewCreated$4) this.target).this$0.listener;
                if (listener != null) {
                    listener.retake();
                }
                return m0.h.a;
            case 3:
                listener = ((ImageFragment$onViewCreated$4) this.target).this$0.listener;
                if (listener != null) {
                    listener.backendDenied();
                }
                return m0.h.a;
            default:
                // Any index outside 0–3 throws a NullPointerException.
                throw null;
        }
    }
}
