/*
 * Exposes the face for the swap preparation screen as LiveData, loading it from the app's face
 * database off the main thread. The face property follows the selected face id in preferences and
 * reloads on each change, while loadFace fetches one face by id on demand. Every subscription
 * joins one CompositeDisposable, which onCleared clears.
 */
package video.reface.apz.swap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Face
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class SwapPrepareViewModel(application: Application) : AndroidViewModel(application) {

    val face: LiveData<Face> by lazy {
        MutableLiveData<Face>().apply {
            // startWith injects the key once so the current selection loads immediately, before
            // any preference change arrives; the filter then drops changes to other keys.
            refaceApp().prefs.changes().startWith("selected_face_id")
                .filter { it == "selected_face_id" }
                .map { refaceApp().prefs.selectedFaceId }
                .switchMap {
                    if (it.isEmpty()) {
                        Observable.just(Face.default)
                    } else {
                        refaceApp().db.faceDao().load(it)
                            .subscribeOn(Schedulers.io())
                            .toObservable()
                    }
                }
                .subscribe(
                    {
                        // postValue rather than setValue, because the database result arrives on
                        // an io thread.
                        postValue(it)
                    },
                    {
                        this@SwapPrepareViewModel.javaClass.simpleName.sentryError("cannot load face from db", it)
                    }
                )
                .disposedBy(disposable)
        }
    }

    fun loadFace(faceId: String): LiveData<Face> {
        return MutableLiveData<Face>().apply {
            refaceApp().db.faceDao()
                .load(faceId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        postValue(it)
                    },
                    {
                        this@SwapPrepareViewModel.javaClass.simpleName.sentryError("cannot load face from db", it)
                    }
                )
                .disposedBy(disposable)
        }
    }

    private val disposable = CompositeDisposable()

    public override fun onCleared() {
        disposable.clear()
    }

    companion object {
        private val TAG = SwapPrepareViewModel::class.java.simpleName
    }
}
