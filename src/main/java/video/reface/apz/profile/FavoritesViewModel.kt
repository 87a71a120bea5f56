/*
 * Exposes the starred gifs as LiveData fed by starDao().watchAll() on the io scheduler. postValue
 * hands each list over from that background thread. The subscription is kept in disposable and
 * ended in onCleared.
 */
package video.reface.apz.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import video.reface.apz.util.RefaceHelpers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Gif

class FavoritesViewModel(
    application: Application
) : AndroidViewModel(application) {

    val gifs: LiveData<List<Gif>> by lazy {
        val liveData = MutableLiveData<List<Gif>>()
        // The subscription starts the first time gifs is read, not when it is observed. After an
        // error it is only logged, and the LiveData keeps its last list.
        disposable = RefaceHelpers.refaceApp(this).db.starDao()
            .watchAll()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { gifs ->
                    liveData.postValue(gifs)
                },
                { err ->
                    RefaceHelpers.sentryError(javaClass.simpleName, "cannot load starred gifs", err)
                }
            )

        return@lazy liveData
    }

    /**
     * Stays null until gifs is first read; onCleared checks for null before disposing.
     */
    var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
    }
}
