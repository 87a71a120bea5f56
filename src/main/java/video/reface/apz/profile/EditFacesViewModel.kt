/*
 * Backs the face-editing screen with the face list from the database and three writes: delete one
 * face, delete all, and mark a face used. The writes run on the io scheduler, and their results
 * are not kept. Each failure is logged through RefaceHelpers.sentryError and not passed on. The
 * preference selectedFaceId is kept pointing at an existing face, both when a single face is
 * deleted and each time the watched list emits.
 */
package video.reface.apz.profile

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import video.reface.apz.util.RefaceHelpers
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import video.reface.apz.RefaceApp
import video.reface.apz.data.Face

class EditFacesViewModel(
    application: Application
) : AndroidViewModel(application) {

    val faces: LiveData<List<Face>>
        by lazy {
            // Built on first access to faces. A database error is logged and replaced by one empty
            // list, after which the stream ends. Every emitted list passes through
            // updateDefaultFaceConsumer. LATEST keeps only the newest list when the observer falls
            // behind.
            val facesRx = RefaceHelpers.refaceApp(this).db.faceDao()
                .watchAllByLastUsedTime()
                .subscribeOn(Schedulers.io())
                .doOnError { RefaceHelpers.sentryError(javaClass.simpleName, "cannot load faces db", it) }
                .onErrorReturn { emptyList() }
                .doOnNext(updateDefaultFaceConsumer(RefaceHelpers.refaceApp(this)))
                .toFlowable(BackpressureStrategy.LATEST)
            // The LiveData subscribes only while it has active observers.
            LiveDataReactiveStreams.fromPublisher(facesRx)
        }

    @SuppressLint("CheckResult")
    fun delete(faceId: String) {
        // The face's directory is removed only after its row is deleted. If the row deletion
        // fails, the directory stays.
        RefaceHelpers.refaceApp(this).db.faceDao()
            .delete(faceId)
            .subscribeOn(Schedulers.io())
            .doOnComplete {
                RefaceHelpers.refaceApp(this).faceStorage.dir(faceId).deleteRecursively()
            }
            .andThen(
                Single.fromCallable<Boolean> {
                    // andThen subscribes to this only after the deletion completes, so the
                    // selection is read after the row is gone.
                    RefaceHelpers.refaceApp(this).prefs.selectedFaceId == faceId
                }
                    .flatMap<Any> {
                        if (it) {
                            // the deleted face was selected: select the first remaining non-original face
                            RefaceHelpers.refaceApp(this).db.faceDao()
                                .loadAll()
                                .map { faces ->
                                    faces.filterNot { it.id == "Original" }
                                }
                                .doOnSuccess { faces ->
                                    RefaceHelpers.refaceApp(this).prefs.selectedFaceId = faces.firstOrNull()?.id ?: ""
                                }
                        } else {
                            // The value is thrown away by ignoreElement; it only lets both
                            // branches complete as a Single.
                            Single.just(Unit)
                        }
                    }
                    .ignoreElement()
            )
            .doOnError { RefaceHelpers.sentryError(javaClass.simpleName, "cannot delete face $faceId", it) }
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Deletes every face row but "Original", then their stored files (DeleteAllAction). The faces
     * list then moves the selection through updateDefaultFaceConsumer.
     */
    @SuppressLint("CheckResult")
    fun deleteAll() {
        // DeleteAllAction runs only if the row deletion completes; on error only
        // DeleteAllErrorConsumer runs.
        RefaceHelpers.refaceApp(this).db.faceDao()
            .deleteAll()
            .subscribeOn(Schedulers.io())
            .subscribe(DeleteAllAction(this), DeleteAllErrorConsumer(this))
    }

    /**
     * Marks the face as used now, which moves it to the front of watchAllByLastUsedTime.
     */
    @SuppressLint("CheckResult")
    fun updateLastUsedTime(faceId: String) {
        // Success is a no-op. A failure is logged together with the face id, and the old timestamp
        // stays.
        RefaceHelpers.refaceApp(this).db.faceDao()
            .updateLastUsedTime(System.currentTimeMillis(), faceId)
            .subscribeOn(Schedulers.io())
            .subscribe({}, UpdateLastUsedTimeErrorConsumer(this, faceId))
    }

    companion object {

        // Falls back to the first face when the selected face is no longer in the list
        fun updateDefaultFaceConsumer(refaceApp: RefaceApp): Consumer<List<Face>> = Consumer { faces ->
            val selectedFaceId = refaceApp.prefs.selectedFaceId
            val face = faces.find { it.id == selectedFaceId }
            if (face == null) {
                // For example, with selected "x" and faces [b, c], the selection becomes "b"; an
                // empty list sets it to "".
                refaceApp.prefs.selectedFaceId = faces.firstOrNull()?.id ?: ""
            }
        }
    }
}
