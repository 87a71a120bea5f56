package video.reface.apz.facechooser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Face
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

/**
 * The chooser's faces: the selected face id and the saved faces, most recently used first, after
 * the "Original" entry. Both are sent again whenever either changes.
 */
class FaceChooserViewModel(application: Application) : AndroidViewModel(application) {

    private val _faces = MutableLiveData<Pair<String, List<Face>>>()
    val faces: LiveData<Pair<String, List<Face>>> = _faces

    private val subscription = with(refaceApp()) {
        val selectedFaceId = prefs.changes()
            .filter { it == "selected_face_id" }
            .map { prefs.selectedFaceId }
            .startWith(Observable.fromCallable { prefs.selectedFaceId })
        Observable.combineLatest(
            selectedFaceId,
            db.faceDao().watchAllByLastUsedTime(),
            BiFunction<String, List<Face>, Pair<String, List<Face>>> { selected, faces ->
                selected to listOf(Face.default) + faces.filter { it.id != Face.default.id }
            })
            .subscribeOn(Schedulers.io())
            .subscribe(
                { _faces.postValue(it) },
                { sentryError(javaClass.simpleName, "cannot load faces", it) })
    }

    override fun onCleared() {
        subscription.dispose()
    }
}
