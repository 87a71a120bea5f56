/*
 * Sets the view model's face disposable to null when run, so onCleared has nothing left to
 * dispose.
 */
package video.reface.apz.newimage

import io.reactivex.functions.Action

class ClearFaceDisposable(private val model: ImageGalleryViewModel) : Action {

    override fun run() {
        model.faceDisposable = null
    }

}
