package video.reface.apz.home

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the scroll position of each category row's inner list, by the row's key, across view
 * recycling and across recreation (HomeActivity saves scrollStates under "scroll_state_bundle").
 * A row's state is stored once its list has been scrolled and comes to rest, or when its holder is
 * recycled after a scroll.
 */
class ScrollStateHolder(savedInstanceState: Bundle?) {

    interface ScrollStateKeyProvider {
        val scrollStateKey: String?
    }

    val scrollStates = hashMapOf<String, Parcelable>()

    /**
     * Keys of the rows scrolled since they were last bound; only those have a state worth saving.
     */
    val scrolledKeys = mutableSetOf<String>()

    init {
        savedInstanceState?.getBundle("scroll_state_bundle")?.let { bundle ->
            for (key in bundle.keySet()) {
                bundle.getParcelable<Parcelable>(key)?.let { scrollStates[key] = it }
            }
        }
    }

    fun setupRecyclerView(recyclerView: RecyclerView, keyProvider: ScrollStateKeyProvider) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveScrollState(recyclerView, keyProvider)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val key = keyProvider.scrollStateKey ?: return
                if (dx != 0) {
                    scrolledKeys.add(key)
                }
            }
        })
    }

    fun saveScrollState(recyclerView: RecyclerView, keyProvider: ScrollStateKeyProvider) {
        val key = keyProvider.scrollStateKey ?: return
        if (!scrolledKeys.contains(key)) return
        val state = recyclerView.layoutManager?.onSaveInstanceState() ?: return
        scrollStates[key] = state
    }
}
