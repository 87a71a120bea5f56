/*
 * Clears the view model's faceDisposable reference when the face pipeline terminates.
 */
package video.reface.apz.newimage

import io.reactivex.functions.Action

class ClearFaceDisposableAction(val viewModel: ImageCropViewModel) : Action {
    override fun run() {
        viewModel.faceDisposable = null
    }
}
