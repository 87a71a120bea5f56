/*
 * Consumer that ignores the bitmap it receives and only leaves a "bitmap scaled" breadcrumb tagged
 * with the view model's class name.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap
import video.reface.apz.util.breadcrumb
import io.reactivex.functions.Consumer

class LogScaledBitmap(private val model: ImageGalleryViewModel) : Consumer<Bitmap> {

    override fun accept(t: Bitmap?) {
        breadcrumb(model.javaClass.simpleName, "bitmap scaled")
    }

}
