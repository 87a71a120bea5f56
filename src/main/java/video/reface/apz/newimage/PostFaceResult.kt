/*
 * Success handler that posts the saved face to the view model's face LiveData as a Success result.
 */
package video.reface.apz.newimage

import io.reactivex.functions.Consumer
import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult

class PostFaceResult(private val model: ImageGalleryViewModel) : Consumer<Face> {

    override fun accept(t: Face) {
        model.face.postValue(LiveResult.Success(t))
    }

}
