/*
 * Holds the state for the trending GIF grid: a paging cursor, the LiveData of pages and the
 * subscriptions. The fragment reads and writes this state directly. Each loadNextPage call
 * requests the page at position and advances position to the result's next cursor.
 */
package video.reface.apz.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.data.Gif
import video.reface.apz.reface.ApiGif
import video.reface.apz.tenor.TrendingGifs
import video.reface.apz.util.LiveResult
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class TenorTrendingViewModel(application: Application) : AndroidViewModel(application) {

    // Videos for the current keyword, requested on first access
    private val _gifs: LiveData<LiveResult<List<Gif>>> by lazy {
        val videos = MutableLiveData<LiveResult<List<Gif>>>()

        val reface = refaceApp().reface
        val api = reface.api
        // Uses keyword as it stands on first access, and lazy never runs this block again, so
        // later keyword changes do not refetch.
        val apiGifs = api.http.get("${api.base1}/$keyword")
            .subscribeOn(Schedulers.io())
            .map { with(api) { it.fromJson<List<ApiGif>>() } }
        val gifs = api.mapRefaceErrors(apiGifs)
            .map { list -> list.map { it.toGif() } }

        reface.defaultRetry(gifs, "keywordVideos")
            .subscribe(
                { result ->
                    videos.postValue(LiveResult.Success(result))
                },
                {
                    sentryError(javaClass.simpleName, "cannot load videos for keyword: $keyword", it)
                    videos.postValue(LiveResult.Failure(it))
                }
            ).disposedBy(subs)

        videos
    }
    val tenorGifs = MutableLiveData<LiveResult<TrendingGifs>>()
    /**
     * Replaced by each successful result's next value, so successive calls request successive
     * pages.
     */
    var position = ""
    var keyword = ""
    var subs = CompositeDisposable()
    var initialized: Boolean = false

    fun loadNextPage() {
        refaceApp().reface.tenorTrendingGifs(position).subscribe(
            { result ->
                position = result.next
                // postValue lets the callback run off the main thread, and observers receive the
                // value on it.
                tenorGifs.postValue(LiveResult.Success(result))
            },
            {
                sentryError(javaClass.simpleName, "cannot load trending searches", it)
                tenorGifs.postValue(LiveResult.Failure(it))
            }
        ).disposedBy(subs)
    }

    override fun onCleared() {
        // clear() disposes every pending request but keeps subs usable for new ones.
        subs.clear()
    }

}
