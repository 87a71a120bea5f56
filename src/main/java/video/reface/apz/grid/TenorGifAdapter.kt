package video.reface.apz.grid

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import video.reface.apz.tenor.TenorGif

/**
 * Tenor GIFs of a grid, each a bare SimpleDraweeView showing the GIF's tiny rendition, pages
 * appended by addData. The holder has no bind, so it is bound here.
 */
class TenorGifAdapter(private val listener: TenorGifViewHolder.Listener) : RecyclerView.Adapter<TenorGifViewHolder>() {

    private val gifs = ArrayList<TenorGif>()

    fun addData(data: List<TenorGif>) {
        val start = gifs.size
        gifs.addAll(data)
        notifyItemRangeInserted(start, data.size)
    }

    override fun getItemCount() = gifs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TenorGifViewHolder(SimpleDraweeView(parent.context))

    override fun onBindViewHolder(holder: TenorGifViewHolder, position: Int) {
        val gif = gifs[position]
        val media = gif.media[0].tinygif
        holder.listener = listener
        holder.simpleDraweeView.apply {
            // Width over height of the shown rendition; the cell keeps the column's width.
            if (media.dims.size >= 2 && media.dims[1] != 0) {
                aspectRatio = media.dims[0].toFloat() / media.dims[1].toFloat()
            }
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.url)).build())
                .setControllerListener(holder.controllerListener)
                .setOldController(controller)
                .build()
            setOnClickListener(TenorGifClickListener(holder.listener, gif))
        }
    }
}
