package video.reface.apz.newimage

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult

/**
 * Holds the running upload so it can be stopped when the view model is cleared.
 */
class ImageCropViewModel(application: Application) : AndroidViewModel(application) {

    var faceDisposable: Disposable? = null

    val face = MutableLiveData<LiveResult<Face>>()

    /**
     * Disposing here stops an upload still in flight once the view model is gone.
     */
    public override fun onCleared() {
        faceDisposable?.dispose()
    }
}
