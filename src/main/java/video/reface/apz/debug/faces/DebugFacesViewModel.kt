/*
 * Exposes the DAO's watchAllByLastUsedTime stream as LiveData. The query subscribes on the io
 * scheduler and is converted to a buffered Flowable, so LiveData can subscribe while it has active
 * observers.
 */
package video.reface.apz.debug.faces

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Face
import video.reface.apz.util.refaceApp

class DebugFacesViewModel(application: Application) : AndroidViewModel(application) {

    val faces: LiveData<List<Face>> = LiveDataReactiveStreams.fromPublisher(
        refaceApp().db.faceDao().watchAllByLastUsedTime().subscribeOn(Schedulers.io())
            .toFlowable(BackpressureStrategy.BUFFER)
    )
}
