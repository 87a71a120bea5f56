/*
 * Scales the bitmap and writes it to tmp as the upload file; yields null, skipping compress, when
 * scaleBitmap returns null.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap

import video.reface.apz.util.RefaceHelpers

import java.io.File
import java.util.concurrent.Callable

class ScaleBitmapCallable(val bitmap: Bitmap, val tmp: File) :
    Callable<Bitmap?> {
    override fun call(): Bitmap? {
        return RefaceHelpers.scaleBitmap(bitmap, 1500)?.also {
            RefaceHelpers.compress(it, tmp)
        }
    }
}
