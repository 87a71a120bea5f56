/*
 * Keeps loaded category pages in memory as LiveData keyed by category id, and adds more pages on
 * request. loadNextPage reads the current pagesLoaded and fetches the next page from reface,
 * waiting one second between retries and never retrying HTTP 4xx errors. It then merges the new
 * gifs into the stored list and posts a new HomeModuleCategoryPaged. A category must already be in
 * categories before get or loadNextPage is called. The loading map is checked so that an id
 * already marked as loading is skipped.
 */
package video.reface.apz.home.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.Observable
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import video.reface.apz.data.Gif
import video.reface.apz.reface.Reface
import video.reface.apz.reface.RefaceException
import video.reface.apz.util.HttpException
import video.reface.apz.util.sentryError

class CategoryRepository(
    private val reface: Reface
) {

    // keep preloaded categories in memory
    val categories = ConcurrentHashMap<Long, MutableLiveData<HomeModuleCategoryPaged>>()

    // track loading tasks for not loading same page twice while loading
    private val loading = HashMap<Long, Boolean>()

    /**
     * This throws instead of creating an entry, so callers have to put the category into
     * categories first.
     */
    operator fun get(id: Long): LiveData<HomeModuleCategoryPaged> {
        return categories[id]
            ?: throw IllegalStateException("category $id is not preloaded")
    }

    private fun getCurrent(id: Long): HomeModuleCategoryPaged {
        return get(id).value
            ?: error("category $id value is not preloaded")
    }

    fun loadNextPage(id: Long) {
        Observable.defer<List<Gif>> {
            // An id marked as loading gets an empty stream, so no request is made.
            if (loading[id] != true) {
                loading[id] = true

                // Pages are counted from 1: if pagesLoaded is 2, page 3 is requested. content must
                // be non-null here.
                val nextPage = getCurrent(id).content!!.pagesLoaded + 1

                reface
                    .indexCategoryPage(id, nextPage)
                    .retryWhen(
                        RetryWhen
                            // client errors are not retried
                            .retryIf { !(it is HttpException && it.code in 400..499) }
                            .retryWhenInstanceOf(RefaceException::class.java)
                            .delay(1, TimeUnit.SECONDS)
                            .build()
                    )
                    .toObservable()
            } else {
                Observable.empty()
            }
        }
            .doOnNext { gifs ->
                val category = getCurrent(id)

                // This is computed again from the current value, so pagesLoaded 3 becomes 4 when
                // the page arrives.
                val page = category.content!!.pagesLoaded + 1

                // The set is insertion-ordered, so existing gifs keep their order, new ones are
                // added after them, and equal gifs are dropped.
                val mergedGifs = category.content!!.gifs.toMutableSet()
                    .apply { addAll(gifs) }
                    .toList()

                val content = category.content!!.copy(pagesLoaded = page, gifs = mergedGifs)
                categories[id]!!.postValue(
                    HomeModuleCategoryPaged(category.type, category.id, content)
                )
            }
            .doFinally {
                // The flag is cleared on success, error or disposal, so a later call can fetch
                // again.
                loading[id] = false
            }
            .subscribe(
                {
                }, {
                    // Errors reach here only after the retries are used up or skipped.
                    sentryError(javaClass.simpleName, "cannot load category $id page", it)
                    // posted again unchanged, so its rows stop waiting for the page and may ask again
                    categories[id]?.let { category -> category.value?.let(category::postValue) }
                }
            )
    }

    companion object {
        private val TAG = CategoryRepository::class.java.simpleName
    }
}
