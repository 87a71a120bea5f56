/*
 * Uploads the temporary image file, then flatMaps the result into SaveFaceRecord with the decoded
 * bitmap. RecycleBitmapAction runs once the Single ends, whether it succeeds, fails or is
 * disposed.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap
import video.reface.apz.util.refaceApp
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File
import video.reface.apz.data.Face

class ScaleAndSaveFace(val model: ImageGalleryViewModel, val tmp: File) : Function<Bitmap, Single<Face>> {

    override fun apply(bitmap: Bitmap): Single<Face> =
            model.refaceApp().reface.addImage(tmp)
                    .flatMap(SaveFaceRecord(this, bitmap))
                    .doFinally(RecycleBitmapAction(bitmap))

}
