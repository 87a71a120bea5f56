/*
 * Holds face-creation state for the crop screen: face carries Loading, Success or Failure results,
 * and faceDisposable tracks the running pipeline. createFace chains scale, upload, save and
 * logging steps on the io scheduler, and the helper classes report back through face.
 */
package video.reface.apz.newimage

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult
import video.reface.apz.util.refaceApp
import java.io.File

class ImageCropViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set by createFace, nulled by ClearFaceDisposableAction and disposed in onCleared.
     */
    var faceDisposable: Disposable? = null

    val face = MutableLiveData<LiveResult<Face>>()

    /**
     * Scales the cropped bitmap into tmp.jpg, uploads it and stores the detected face; the result
     * is posted to face.
     */
    fun createFace(bitmap: Bitmap) {
        face.postValue(LiveResult.Loading())
        // The same fixed path is reused on every call.
        val tmp = File(refaceApp().cacheDir, "tmp.jpg")
        faceDisposable = Single.fromCallable<Bitmap>(ScaleBitmapCallable(bitmap, tmp))
            .subscribeOn(Schedulers.io())
            .doOnSuccess(BitmapScaledLogger(this))
            .flatMap(FaceUploadFunction(this, tmp))
            .doOnSuccess(FaceSavedLogger(this))
            .doFinally(ClearFaceDisposableAction(this))
            .subscribe(FaceSuccessConsumer(this), FaceErrorConsumer(this))
    }

    public override fun onCleared() {
        // Cancels a running pipeline, after which doFinally recycles the bitmap and nulls this
        // field.
        faceDisposable?.dispose()
    }
}
