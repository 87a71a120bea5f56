package video.reface.apz.addgif

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import video.reface.apz.R

/**
 * The device's GIFs, one cell per row of [cursor] (a MediaStore images cursor; [idIdx] is its _ID
 * column). Each cell plays its GIF, downscaled, and reports taps with the GIF's content Uri.
 */
class GifGalleryAdapter(private val listener: GifGalleryViewHolder.Listener) :
    RecyclerView.Adapter<GifGalleryViewHolder>() {

    var cursor: Cursor? = null
    var idIdx: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifGalleryViewHolder =
        GifGalleryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gif_gallery, parent, false) as SimpleDraweeView
        )

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun onBindViewHolder(holder: GifGalleryViewHolder, position: Int) {
        val cursor = cursor ?: return
        cursor.moveToPosition(position)
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIdx))
        holder.simpleDraweeView.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(
                ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(ResizeOptions(CELL_SIZE, CELL_SIZE))
                    .build()
            )
            .setOldController(holder.simpleDraweeView.controller)
            .setAutoPlayAnimations(true)
            .build()
        holder.simpleDraweeView.setOnClickListener(GifGalleryClickListener(listener, uri))
    }

    companion object {
        private const val CELL_SIZE = 360
    }
}
