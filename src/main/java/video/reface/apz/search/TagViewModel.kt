/*
 * Loads GIFs for one tag from two sources: reface tag videos, and Tenor results fetched page by
 * page with a cursor. Callers must set tagName or tenorTagName before first reading gifs or
 * tenorGifs, because each lazy property reads its name only once, on first access. The Tenor
 * cursor lives in position: the first request sends it empty, and every success stores the
 * response's next value. loadNextPage then posts further pages into the same tenorGifs LiveData.
 */
package video.reface.apz.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import video.reface.apz.data.Gif
import video.reface.apz.tenor.TrendingGifs
import video.reface.apz.util.LiveResult
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class TagViewModel(application: Application) :
    AndroidViewModel(application) {
    private val subs = CompositeDisposable()

    override fun onCleared() {
        subs.clear()
    }

    var tagName = ""

    val gifs: LiveData<LiveResult<List<Gif>>> by lazy {
        loadGifs()
    }

    private fun loadGifs(): LiveData<LiveResult<List<Gif>>> {
        val liveData = MutableLiveData<LiveResult<List<Gif>>>()
        val reface = refaceApp().reface
        reface.defaultRetry(reface.api.tagVideos(tagName), "tagVideos")
            .subscribe({
                liveData.postValue(LiveResult.Success(it))
            }, {
                // Failures are both reported and posted as Failure, so observers can leave a
                // loading state.
                sentryError(
                    javaClass.simpleName,
                    "cannot load videos for tagName: $tagName",
                    it
                )
                liveData.postValue(LiveResult.Failure(it))
            })
            .disposedBy(subs)
        return liveData
    }

    var tenorTagName = ""

    /**
     * Declared as MutableLiveData because loadNextPage posts later pages into this same object.
     */
    val tenorGifs: MutableLiveData<LiveResult<TrendingGifs>> by lazy {
        loadSearch(tenorTagName)
    }

    private fun loadSearch(tag: String): MutableLiveData<LiveResult<TrendingGifs>> {
        val liveData = MutableLiveData<LiveResult<TrendingGifs>>()
        refaceApp().reface
            .tenorGifsByTag(tag, position)
            .subscribe({
                position = it.next
                liveData.postValue(LiveResult.Success(it))
            }, {
                sentryError(
                    javaClass.simpleName,
                    "cannot load gifs for tenor tag: $tenorTagName",
                    it
                )
                liveData.postValue(LiveResult.Failure(it))
            })
            .disposedBy(subs)
        return liveData
    }

    /**
     * Paging cursor shared by loadSearch and loadNextPage; it stays empty until the first Tenor
     * response arrives.
     */
    var position = ""

    fun loadNextPage() {
        refaceApp().reface
            .tenorGifsByTag(tenorTagName, position)
            .subscribe({
                // "0" marks that there are no more pages
                if (position != "0") {
                    position = it.next
                    tenorGifs.postValue(LiveResult.Success(it))
                } else {
                    // Posts an empty page with an empty cursor, so observers get a success that
                    // adds no GIFs.
                    tenorGifs.postValue(LiveResult.Success(TrendingGifs("", listOf())))
                }
            }, {
                sentryError(javaClass.simpleName, "cannot load gifs for tenor tag: $tenorTagName", it)
                tenorGifs.postValue(LiveResult.Failure(it))
            })
            .disposedBy(subs)
    }
}
