package video.reface.apz.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import video.reface.apz.data.Face
import video.reface.apz.util.LiveResult
import video.reface.apz.util.refaceApp

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built on first access, so the repository stream is only subscribed once something reads
     * modules.
     */
    val modules by lazy {
        with(refaceApp()) {
            val stream = homeRepo.modules
                .onErrorReturn {
                    LiveResult.Failure(null)
                }.toFlowable(BackpressureStrategy.BUFFER)
            LiveDataReactiveStreams.fromPublisher(stream)
        }
    }

    val purchased by lazy {
        with(refaceApp()) {
            LiveDataReactiveStreams.fromPublisher(billing.broPurchasedRx.toFlowable(BackpressureStrategy.BUFFER))
        }
    }

    val faceDeleted: LiveData<List<Face>>

    init {
        with(refaceApp()) {
            faceDeleted = LiveDataReactiveStreams.fromPublisher(
                Flowable.fromPublisher(faceVersionUpdater.deletedEvents)
                    .filter {
                        // The preference is read for each event, so once the dialog has been shown
                        // every later deletion is dropped.
                        !prefs.prefs.getBoolean("face_deleted_dialog_was_shown", false)
                    }
            )
            // The saved faces are checked against the server's versions as home opens; faces
            // deleted by the check come through deletedEvents above
            faceVersionUpdater.update()
        }
        // The first load of the home modules runs when the screen's model is made
        update()
    }

    fun update() {
        with(refaceApp()) {
            // Nothing is done with the result here; callers only trigger the refresh.
            homeRepo.update.subscribe()
        }
    }
}
