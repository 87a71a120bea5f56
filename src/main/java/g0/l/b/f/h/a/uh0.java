package g0.l.b.f.h.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

public final class uh0 implements dl1 {

    public final String a;
    public final double b;
    public final int c;
    public final int d;

    public uh0(String uri, double scale, int width, int height) {
        this.a = uri;
        this.b = scale;
        this.c = width;
        this.d = height;
    }

    /**
     * The input must be a Bitmap. The drawable uses system Resources, not an app context's.
     * Uri.parse does not validate a, so a malformed uri is only found later.
     */
    @Override
    public final Object apply(Object bitmap) {
        return new d2(new BitmapDrawable(Resources.getSystem(), (Bitmap) bitmap), Uri.parse(this.a), this.b, this.c, this.d);
    }
}
