/*
 * Uploads the tmp file through reface.addImage, passes the result and bitmap to FaceSaveFunction,
 * and recycles the bitmap whenever the upload Single terminates or is disposed.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap

import video.reface.apz.util.RefaceHelpers

import java.io.File

import io.reactivex.SingleSource

import video.reface.apz.data.Face

class FaceUploadFunction(
    val viewModel: ImageCropViewModel,
    val tmp: File
) : io.reactivex.functions.Function<Bitmap, SingleSource<Face>> {
    override fun apply(bitmap: Bitmap): SingleSource<Face> {
        return RefaceHelpers.refaceApp(viewModel).reface.addImage(tmp)
            .flatMap(FaceSaveFunction(this, bitmap))
            .doFinally(RecycleBitmapAction(bitmap))
    }
}
