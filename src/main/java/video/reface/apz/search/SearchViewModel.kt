/*
 * Backs the search screen with three independent requests to the app's reface service: a tag list
 * loaded once on first read, Tenor query suggestions, and uploading a chosen Tenor GIF as a
 * face-swap source. Each request subscribes at once and posts its outcome from the callback via
 * postValue into a LiveData field. Each subscription is added to subs, so clearing the view model
 * disposes any request still in flight. Upload and suggestion results are wrapped in LiveResult,
 * while the tag list carries plain values and gets no value at all on failure.
 */
package video.reface.apz.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import video.reface.apz.addgif.UserGif
import video.reface.apz.reface.NoFaceException
import video.reface.apz.reface.RefaceException
import video.reface.apz.tenor.TrendingTerms
import video.reface.apz.util.LiveResult
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class SearchViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Holds every subscription this view model starts; onCleared clears it, which disposes them
     * all.
     */
    val subs = CompositeDisposable()

    override fun onCleared() {
        subs.clear()
    }

    val tenorTagsSuggestion = MutableLiveData<LiveResult<List<String>>>()

    /**
     * The request starts on the first read of this property, not at construction; later reads
     * return the same LiveData without reloading.
     */
    val refaceTagsList: LiveData<List<String>> by lazy {
        loadTags()
    }

    private fun loadTags(): LiveData<List<String>> {
        val liveData = MutableLiveData<List<String>>()
        val reface = refaceApp().reface
        reface.defaultRetry(reface.api.tagsList(), "tagsList")
            .subscribe({
                liveData.postValue(it)
            }, {
                // On failure nothing is posted, so observers see no value rather than an error.
                sentryError(javaClass.simpleName, "cannot load loadTags", it)
            })
            .disposedBy(subs)
        return liveData
    }

    var tenorTag = ""

    val uploaded = MutableLiveData<LiveResult<UserGif>>()

    fun uploadTenorGif(url: String) {
        refaceApp().reface
            .uploadTenorGif(url)
            .map {
                // A GIF with no detected person becomes an error here, so it reaches the failure
                // branch below and uploaded receives Failure instead of a UserGif.
                if (it.persons.isEmpty()) {
                    throw NoFaceException()
                } else {
                    UserGif(
                        video_id = it.id,
                        video_path = url,
                        width = it.width,
                        height = it.height,
                        persons = it.persons,
                        isMp4 = true,
                        author = it.author
                    )
                }
            }
            .subscribe({
                uploaded.postValue(LiveResult.Success(it))
            }, {
                val simpleName = javaClass.simpleName
                // Service errors, timeouts and no-network cases are expected and only leave a
                // breadcrumb; anything else is reported as an error. Both post Failure.
                if (it is RefaceException || it is TimeoutException || it is UnknownHostException) {
                    breadcrumb(simpleName, "cannot upload gif: $it")
                } else {
                    sentryError(simpleName, "cannot upload gif", it)
                }
                uploaded.postValue(LiveResult.Failure(it))
            })
            .disposedBy(subs)
    }

    fun loadTenorSuggestions(query: String) {
        refaceApp().reface
            .tenorSuggestion(query)
            .subscribe({
                tenorTagsSuggestion.postValue(LiveResult.Success(it.results))

            }, {
                sentryError(javaClass.simpleName, "cannot load loadTenorSuggestions", it)
            })
            .disposedBy(subs)
    }

    /**
     * The same steps as loadTenorSuggestions, for a request the caller makes itself.
     */
    inner class LoadTenorSuggestions : Consumer<TrendingTerms> {
        override fun accept(terms: TrendingTerms) {
            tenorTagsSuggestion.postValue(LiveResult.Success(terms.results))
        }
    }

    inner class LoadTenorSuggestionsError : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // Qualified with this@SearchViewModel so the log tag is the view model's class name,
            // the same tag loadTenorSuggestions uses.
            sentryError(this@SearchViewModel.javaClass.simpleName, "cannot load loadTenorSuggestions", error)
        }
    }
}
