/*
 * Shows GIFs in a two-column vertical staggered grid and passes item clicks to whichever host
 * implements GifListener. The fragment hands itself to GifAdapter as the view holders' listener. A
 * click or a finished animation therefore goes from the holder to the fragment, then on to the
 * host. Animations play only while the fragment is resumed: onPause stops and onResume restarts
 * those on attached item views, and any that finish loading in between stay stopped.
 */
package video.reface.apz.grid

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.data.Gif

open class GifGridFragment : Fragment(), GifViewHolder.Listener {

    /**
     * Assumes the root view is the list itself; subclasses whose list sits inside a wrapping
     * layout override this getter.
     */
    protected open val recyclerView: RecyclerView
        get() = view as RecyclerView

    private lateinit var listener: GifListener

    lateinit var adapter: GifAdapter

    override fun onAnimatableSet(animatable: Animatable) {
        if (isResumed) {
            animatable.start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the activity, and whichever is chosen must
        // implement GifListener or attach throws.
        listener = when {
            parentFragment != null -> parentFragment as? GifListener
                ?: throw ClassCastException("$parentFragment should implement ${GifListener::class.java.name}")
            else -> context as? GifListener
                ?: throw ClassCastException("$context should implement ${GifListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(context!!, null).apply {
            // Keeps up to four off-screen item views ready before they go back to the recycled
            // pool.
            setItemViewCacheSize(4)
        }

    override fun onGifClick(view: View, gif: Gif) {
        listener.onGifClick(view, gif)
    }

    override fun onPause() {
        super.onPause()
        // Only attached item views are children, so cached off-screen views are not reached; each
        // child is treated as a SimpleDraweeView.
        for (child in recyclerView.children) {
            child as SimpleDraweeView
            child.controller?.animatable?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        for (child in recyclerView.children) {
            child as SimpleDraweeView
            child.controller?.animatable?.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything reads adapter, since the lateinit field is only assigned here.
        adapter = GifAdapter(this)
        recyclerView.apply {
            adapter = this@GifGridFragment.adapter
            setHasFixedSize(true)
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(SpacingItemDecoration(2, RefaceHelpers.dpToPx(this@GifGridFragment.context!!, 8)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = GifGridFragment::class.java.simpleName

    }

}
