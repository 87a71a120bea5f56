/*
 * Reads an image from a content Uri in two passes: a bounds-only decode to get its size, then a
 * subsampled full decode. The result is then scaled, written to the temporary file and returned.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import video.reface.apz.util.compress
import video.reface.apz.util.refaceApp
import video.reface.apz.util.scaleBitmap
import java.io.File
import java.util.concurrent.Callable
import kotlin.math.max

class DecodeFaceBitmap(
        private val model: ImageGalleryViewModel,
        private val uri: Uri,
        private val tmp: File
) : Callable<Bitmap?> {

    override fun call(): Bitmap? {
        val contentResolver = model.refaceApp().contentResolver
        val options = BitmapFactory.Options()
        // Only read the image dimensions first
        options.inJustDecodeBounds = true
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { BitmapFactory.decodeStream(it, null, options) }
        // BitmapFactory leaves -1 in the out fields when the stream cannot be decoded, so the call
        // returns null instead of a bitmap.
        val width = if (options.outWidth != -1) options.outWidth else return null
        val height = if (options.outHeight != -1) options.outHeight else return null
        val biggest = max(width, height)
        val decodeOptions = BitmapFactory.Options()
        // Integer division picks the subsample factor: a 4000x3000 photo gives 4000 / 1500 = 2 and
        // decodes at 2000x1500. Anything under 1500 gives 0, which BitmapFactory treats as 1.
        decodeOptions.inSampleSize = biggest / 1500
        // The bounds pass already read and closed the first stream, so the Uri is opened again.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) } ?: return null
        return bitmap.scaleBitmap(1500).also { scaledBitmap ->
            scaledBitmap.compress(tmp)
        }
    }

}
