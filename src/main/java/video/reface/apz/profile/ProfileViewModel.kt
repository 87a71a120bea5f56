package video.reface.apz.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import video.reface.apz.util.RefaceHelpers

class ProfileViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Whether any gif is starred; follows the star table, so the empty state comes and goes with
     * the favourites grid. A failed query counts as none.
     */
    val hasFavorites: LiveData<Boolean> by lazy {
        val hasFavoritesRx = RefaceHelpers.refaceApp(this).db.starDao()
            .watchAll()
            .subscribeOn(Schedulers.io())
            .map { it.isNotEmpty() }
            .doOnError { RefaceHelpers.sentryError(javaClass.simpleName, "cannot load starred gifs", it) }
            .onErrorReturn { false }
            .toFlowable(BackpressureStrategy.LATEST)
        LiveDataReactiveStreams.fromPublisher(hasFavoritesRx)
    }
}
