/*
 * Shows Tenor GIFs in a two-column vertical staggered grid and forwards item clicks to the nearest
 * TenorGifListener. The fragment is the listener for the holders of TenorGifAdapter. A click or a
 * loaded animation therefore goes from the holder to the fragment, then on to the host. Animations
 * run only while the fragment is resumed: onPause stops and onResume restarts them on attached
 * item views, and ones that load while paused stay stopped.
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
import video.reface.apz.tenor.TenorGif

open class TenorGifGridFragment : Fragment(), TenorGifViewHolder.Listener {

    protected open val recyclerView: RecyclerView
        get() = view as RecyclerView

    private lateinit var listener: TenorGifListener

    lateinit var adapter: TenorGifAdapter

    /**
     * Called when a holder's image finishes loading with an animation; if that happens before
     * resume, onResume starts it instead.
     */
    override fun onAnimatableSet(animatable: Animatable) {
        if (isResumed) {
            animatable.start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the activity, and the chosen one must implement
        // TenorGifListener or attach throws.
        listener = when {
            parentFragment != null -> parentFragment as? TenorGifListener
                ?: throw ClassCastException("$parentFragment should implement ${TenorGifListener::class.java.name}")

            else -> context as? TenorGifListener
                ?: throw ClassCastException("$context should implement ${TenorGifListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Unlike the Gif grid, this sets no item view cache size, so RecyclerView's default
        // applies.
        return RecyclerView(context!!, null)
    }

    override fun onGifClick(view: View, gif: TenorGif) {
        listener.onGifClick(view, gif)
    }


    override fun onPause() {
        super.onPause()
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

        adapter = TenorGifAdapter(this)
        // The spacing decoration gets the same span count as the layout manager, 2, with an 8 dp
        // gap converted to pixels.
        recyclerView.apply {
            adapter = this@TenorGifGridFragment.adapter
            setHasFixedSize(true)
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(SpacingItemDecoration(2, RefaceHelpers.dpToPx(this@TenorGifGridFragment.context!!, 8)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = TenorGifGridFragment::class.java.simpleName

    }
}
