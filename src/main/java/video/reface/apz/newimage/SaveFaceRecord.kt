/*
 * Turns the detection result for an uploaded image into a stored Face. It crops a preview from the
 * local bitmap, hands the image file and the preview to faceStorage, then saves the record through
 * the face DAO.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap
import video.reface.apz.util.cropFace
import video.reface.apz.util.refaceApp
import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apz.data.Face
import video.reface.apz.reface.ImageInfo
import kotlin.collections.first

class SaveFaceRecord(private val owner: ScaleAndSaveFace, private val bitmap: Bitmap) : Function<ImageInfo, Single<Face>> {

    override fun apply(info: ImageInfo): Single<Face> {
        // Only the first detected face is used; an empty map makes first() throw
        // NoSuchElementException.
        val detectedFace = info.faces.values.first()
        val previewFaceBitmap = try {
            // The box uses the server image's coordinates: a 1500-wide bitmap against a 750-wide
            // info gives a ratio of 2.0.
            val ratio = bitmap.width.toFloat() / info.width.toFloat()
            bitmap.cropFace(detectedFace.bbox, ratio)
        } finally {
            // The source bitmap is recycled even if cropping throws.
            bitmap.recycle()
        }
        val imageUrls = owner.model.refaceApp().faceStorage.add(detectedFace.id, owner.tmp.absolutePath, previewFaceBitmap)
        // The preview is recycled once faceStorage has taken it.
        previewFaceBitmap.recycle()
        val face = Face(detectedFace.id, detectedFace.face_versions, detectedFace.parrent_id,
                imageUrls.preview.toString(),
                imageUrls.image.toString(),
                System.currentTimeMillis(),
                System.currentTimeMillis())
        // The face is emitted only after the DAO save completes; a save error fails the Single.
        return owner.model.refaceApp().db.faceDao().save(face).toSingleDefault(face)
    }

}
