/*
 * Holds one gif's starred state as LiveData fed from the database. It also holds a composite of
 * subscriptions that both this model and GifSwapActivity add to; all of them are disposed in
 * onCleared.
 */
package video.reface.apz.swap

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import io.reactivex.disposables.CompositeDisposable
import video.reface.apz.data.Gif

class StarViewModel(app: Application) : AndroidViewModel(app) {

    val disposable = CompositeDisposable()

    lateinit var gif: Gif

    /**
     * Subscribes on first access, so gif must be set before then; postValue allows emissions from
     * any thread.
     */
    val star: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().also { star ->
            refaceApp().db.starDao().getLive(gif.id)
                .subscribe(
                    { star.postValue(it) },
                    { err -> Log.e(TAG, "error loading star ${gif.id} from db $err") }
                )
                .disposedBy(disposable)
        }
    }

    override fun onCleared() {
        // Ends the database subscription and any pending star writes together.
        disposable.dispose()
    }

    companion object {
        val TAG: String = StarViewModel::class.java.simpleName
    }
}
