/*
 * Exposes the currently selected face as LiveData that follows the preference. The first read of
 * face subscribes to preference changes, looks up the face for the current id, and posts it. The
 * subscription is disposed when the ViewModel is cleared.
 */
package video.reface.apz.home.promo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Face
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class PromoModuleViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val TAG = PromoModuleViewModel::class.java.simpleName
    }

    val face: LiveData<Face> by lazy {
        MutableLiveData<Face>().also {
            disposable = refaceApp(this).prefs.changes()
                .startWith("selected_face_id")
                .filter { prefName -> prefName == "selected_face_id" }
                .map { refaceApp(this).prefs.selectedFaceId }
                .switchMap { faceId ->
                    if (faceId.isEmpty()) {
                        Observable.just(Face.default)
                    } else {
                        refaceApp(this).db.faceDao().load(faceId)
                            .subscribeOn(Schedulers.io())
                            .toObservable()
                    }
                }
                .subscribe({ face ->
                    it.postValue(face)
                }, { err ->
                    sentryError(javaClass.simpleName, "cannot load face from db", err)
                })
        }
    }

    /**
     * Stays null until face is first read.
     */
    var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
    }
}
