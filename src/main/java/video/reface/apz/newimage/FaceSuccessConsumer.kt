/*
 * Posts a successfully saved face to the view model's face LiveData as a Success result.
 */
package video.reface.apz.newimage

import io.reactivex.functions.Consumer

import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult

class FaceSuccessConsumer(val viewModel: ImageCropViewModel) : Consumer<Face> {
    override fun accept(face: Face) {
        viewModel.face.postValue(LiveResult.Success(face))
    }
}
