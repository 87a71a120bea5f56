package video.reface.apz.home.category

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apz.data.Gif
import video.reface.apz.grid.GifViewHolder

/**
 * The GIFs of one category row: each item is a bare auto-playing SimpleDraweeView (view type 0,
 * the type the rows' shared pool keeps). Binding one of the last items asks the listener for the
 * next page.
 */
class CategoryAdapter(
    private val closeToEndListener: CloseToEndListener,
    val gifs: ArrayList<Gif>,
    private val listener: GifViewHolder.Listener
) : RecyclerView.Adapter<GifViewHolder>() {

    interface CloseToEndListener {
        fun onCloseToEnd()
    }

    override fun getItemCount() = gifs.size

    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GifViewHolder(SimpleDraweeView(parent.context), horizontal = true, autoPlay = true)

    override fun onBindViewHolder(holder: GifViewHolder, position: Int) {
        val gif = gifs[position]
        holder.bind(Uri.parse(gif.webp_path), gif, listener)
        if (position >= gifs.size - CLOSE_TO_END) {
            closeToEndListener.onCloseToEnd()
        }
    }

    companion object {
        /** Items from the end (both rows counted) at which the next page is requested. */
        const val CLOSE_TO_END = 6
    }
}
