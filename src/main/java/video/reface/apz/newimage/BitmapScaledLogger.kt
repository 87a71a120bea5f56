/*
 * Writes a breadcrumb tagged with the view model's class name once the scaled bitmap is emitted.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap

import video.reface.apz.util.RefaceHelpers

import io.reactivex.functions.Consumer

class BitmapScaledLogger(val viewModel: ImageCropViewModel) : Consumer<Bitmap> {
    override fun accept(t: Bitmap) {
        RefaceHelpers.breadcrumb(viewModel::class.java.simpleName, "bitmap scaled")
    }
}
