/*
 * Starts a swap after the user picks a face in the chooser dialog: it loads the chosen face from
 * the local database on the IO scheduler, turns the result into LiveData tied to the activity, and
 * calls tryGoToSwap when a face arrives.
 */
package video.reface.apz.home.promo

import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Observer
import io.reactivex.schedulers.Schedulers
import video.reface.apz.facechooser.FaceChooserFragment
import video.reface.apz.util.observeOnce
import video.reface.apz.util.refaceApp

class PromoFaceChooserListener(private val ui: PromoModuleUI) : FaceChooserFragment.Listener {
    override fun onFaceChosen(faceId: String) {
        with(ui) {
            // onErrorComplete turns a failed load into an empty completion, so the observer never
            // fires and no swap starts.
            val rx = refaceApp(model).db.faceDao().load(faceId)
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
            LiveDataReactiveStreams.fromPublisher(rx.toFlowable())
                .observeOnce(activity, Observer {
                    tryGoToSwap()
                })
        }
    }

}
