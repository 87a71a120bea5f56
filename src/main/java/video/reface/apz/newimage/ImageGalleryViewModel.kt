/*
 * Holds the state for picking a face image: a lazily started MediaStore query for JPEG images,
 * newest first, and a face LiveData that the upload helpers post into. Work is tracked by a
 * CompositeDisposable and a separate face disposable. In onCleared, both are disposed and any
 * delivered cursor is closed.
 */
package video.reface.apz.newimage

import android.app.Application
import android.database.Cursor
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult

class ImageGalleryViewModel(application: Application)
    : AndroidViewModel(application) {

    private val subs = CompositeDisposable()
    /**
     * This is set and nulled from outside the class; onCleared disposes whatever is still held
     * here.
     */
    var faceDisposable: Disposable? = null

    /**
     * The query starts on the io scheduler the first time this property is read, and its result
     * arrives later through postValue.
     */
    val imagesCursor: LiveData<LiveResult<Cursor>> by lazy {
        val liveData = MutableLiveData<LiveResult<Cursor>>()
        val disposable = Single
                .fromCallable<Cursor> {
                    val column = MediaStore.Images.Media._ID
                    val date = MediaStore.Images.Media.DATE_TAKEN
                    val columns = arrayOf(column, date)
                    val selection = "mime_type = ? or mime_type = ?"
                    val selectionArgs = arrayOf("image/jpg", "image/jpeg")
                    // A null cursor from the resolver throws here, so the subscriber posts a
                    // Failure instead of a Success.
                    refaceApp().contentResolver
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs,
                                    MediaStore.Images.Media.DATE_TAKEN + " DESC")!!
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ liveData.postValue(LiveResult.Success(it)) }, { err -> liveData.postValue(LiveResult.Failure(err)) })
        disposable.disposedBy(subs)
        liveData
    }

    val face: MutableLiveData<LiveResult<Face>> = MutableLiveData()

    override fun onCleared() {
        subs.dispose()
        faceDisposable?.dispose()
        // Only a cursor delivered as a Success is closed; a Failure or an unset value has nothing
        // to close.
        imagesCursor.value?.let { result ->
            (result as? LiveResult.Success)?.value?.let { cursor ->
                (cursor as? Cursor)?.close()
            }
        }
    }

}
