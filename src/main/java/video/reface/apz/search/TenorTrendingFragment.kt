/*
 * Shows a paged, pull-to-refresh grid of trending Tenor GIFs and tells the host when the search
 * field gains focus. All results reach the screen through the view model's tenorGifs LiveData, and
 * the single observer appends each successful page to the adapter. The view model also holds the
 * paging cursor (position), the subscriptions and the initialized flag, which this fragment reads
 * and writes directly. The first page loads once per view model, later pages load when the list
 * stops scrolling down, and a swipe refresh posts to the same LiveData so both paths share one
 * observer.
 */
package video.reface.apz.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_search_trending.*
import video.reface.apz.R
import video.reface.apz.grid.TenorGifAdapter
import video.reface.apz.grid.TenorGifGridFragment
import video.reface.apz.util.LiveResult
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class TenorTrendingFragment : TenorGifGridFragment() {

    interface Listener {
        fun onSearchFocused()
    }

    private lateinit var model: TenorTrendingViewModel
    private var trendingGifsListener: TenorTrendingFragment.Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checking the cast on attach makes a host that does not implement Listener fail at once,
        // not later when focus changes.
        trendingGifsListener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the model to this fragment keeps position, pages and the initialized flag across
        // view destruction and recreation.
        model = ViewModelProvider(this).get(TenorTrendingViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_trending, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is removed together with the view.
        model.tenorGifs.observe(
            viewLifecycleOwner,
            {
                when (it) {
                    is LiveResult.Loading -> {
                        bottomSpinner.visibility = View.GONE
                    }
                    is LiveResult.Success -> {
                        trendingGifsLoading.visibility = View.INVISIBLE
                        trendingGifs.visibility = View.VISIBLE
                        bottomSpinner.visibility = View.GONE
                        // A pull to refresh's first page takes the place of the pages shown.
                        if (swipeContainer.isRefreshing) {
                            adapter = TenorGifAdapter(this)
                            trendingGifs.adapter = adapter
                        }
                        adapter.addData(it.value.results)
                        // Any Success that arrives while the refresh indicator shows replaces the
                        // adapter, whether it came from the refresh or from loadNextPage.
                        swipeContainer.isRefreshing = false
                    }
                    is LiveResult.Failure -> {
                        bottomSpinner.visibility = View.GONE
                        swipeContainer.isRefreshing = false
                    }
                }
            }
        )

        // onViewCreated runs again for every new view, and the flag kept in the model stops each
        // new view from requesting the first page again.
        if (!model.initialized) {
            model.loadNextPage()
            model.initialized = true
        }

        trendingGifs.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Bottom of the list reached: load the next page
                if (!recyclerView.canScrollVertically(130)) {
                    bottomSpinner.visibility = View.VISIBLE
                    // Every onScrolled call at the bottom starts a request with the current
                    // position, which moves forward only when a response arrives.
                    model.loadNextPage()
                }
            }
        })

        actv?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                trendingGifsListener?.onSearchFocused()
            }
        }
        swipeContainer.setOnRefreshListener {
            // Writes position and tenorGifs just as loadNextPage does, so scrolling after a
            // refresh continues from the refreshed result's next cursor.
            model.refaceApp().reface.tenorTrendingGifs("").subscribe(
                { result ->
                    model.position = result.next
                    model.tenorGifs.postValue(LiveResult.Success(result))
                },
                {
                    sentryError(model::class.java.simpleName, "cannot load trending searches", it)
                    model.tenorGifs.postValue(LiveResult.Failure(it))
                }
            ).disposedBy(model.subs)
        }
    }

    /**
     * The base grid fragment works on this list.
     */
    override val recyclerView: RecyclerView get() = trendingGifs

    companion object {
        val TAG = TenorTrendingFragment::class.java.simpleName
    }

}
