/*
 * Turns the server's ImageInfo into a stored Face by cropping the first detected face from the
 * local bitmap, saving the crop through faceStorage, then saving a Face row through faceDao and
 * emitting that entity.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap

import video.reface.apz.util.RefaceHelpers

import io.reactivex.SingleSource

import video.reface.apz.reface.ImageInfo

class FaceSaveFunction(
    val uploader: FaceUploadFunction,
    val bitmap: Bitmap
) : io.reactivex.functions.Function<ImageInfo, SingleSource<out video.reface.apz.data.Face>> {
    override fun apply(imageInfo: ImageInfo): SingleSource<out video.reface.apz.data.Face> {
        // An empty faces map makes first() throw, which fails the Single.
        val face = imageInfo.faces.values.first()

        val cropped = try {
            RefaceHelpers.cropFace(
                bitmap,
                face.bbox,
                // the face box is in the uploaded image's coordinates, scale it to the local bitmap
                bitmap.width.toFloat() / imageInfo.width
            )
        } finally {
            // In finally, so the pixels are freed even when cropping throws.
            bitmap.recycle()
        }

        val addStoreResult = RefaceHelpers.refaceApp(uploader.viewModel).faceStorage.add(
            face.id,
            uploader.tmp.absolutePath,
            cropped
        ).also {
            // The crop is freed once add has returned.
            cropped.recycle()
        }

        val entity =
            video.reface.apz.data.Face(
                face.id,
                face.face_versions,
                face.parrent_id,
                addStoreResult.preview.toString(),
                addStoreResult.image.toString(),
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )

        // The DAO save must complete before the entity it was given is emitted.
        return RefaceHelpers.refaceApp(uploader.viewModel).db.faceDao()
            .save(entity)
            .toSingleDefault(entity)
    }
}
