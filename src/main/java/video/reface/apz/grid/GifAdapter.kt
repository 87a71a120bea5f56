package video.reface.apz.grid

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apz.data.Gif

/**
 * The GIFs of a grid, each a bare SimpleDraweeView. Animations are not auto-played: the grid
 * fragment starts them while it is resumed.
 */
class GifAdapter(private val listener: GifViewHolder.Listener) : RecyclerView.Adapter<GifViewHolder>() {

    var gifs: List<Gif> = emptyList()

    override fun getItemCount() = gifs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GifViewHolder(SimpleDraweeView(parent.context), horizontal = false, autoPlay = false)

    override fun onBindViewHolder(holder: GifViewHolder, position: Int) {
        val gif = gifs[position]
        holder.bind(Uri.parse(gif.webp_path), gif, listener)
    }
}
