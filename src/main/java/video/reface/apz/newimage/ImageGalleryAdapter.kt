/*
 * Shows one square tile for each row of the held cursor. Each tile loads the image whose content
 * Uri is built from that row's id column, and reports the Uri when clicked. The owner sets cursor
 * and idIdx before the grid binds. With no cursor the grid has no items.
 */
package video.reface.apz.newimage

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * The gallery grid: one square image per cursor row, decoded small, reporting its content Uri on
 * click.
 */
class ImageGalleryAdapter(private val listener: ImageGalleryViewHolder.Listener) :
    RecyclerView.Adapter<ImageGalleryViewHolder>() {

    var cursor: Cursor? = null
    /**
     * Column index of the image id in cursor. It stays -1 until the owner sets it, so set it
     * together with cursor.
     */
    var idIdx: Int = -1

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageGalleryViewHolder {
        val view = SimpleDraweeView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With MATCH_PARENT width and a ratio of 1, each tile is as tall as its column is wide.
        view.aspectRatio = 1f
        return ImageGalleryViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageGalleryViewHolder, position: Int) {
        val cursor = cursor ?: return
        // A row the cursor cannot reach leaves the holder showing what it had before.
        if (!cursor.moveToPosition(position)) return
        val uri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            cursor.getLong(idIdx)
        )
        // The holder's shared resizeOptions decode every tile at a small size.
        holder.simpleDraweeView.setImageRequest(
            ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ImageGalleryViewHolder.resizeOptions)
                .build()
        )
        holder.simpleDraweeView.setOnClickListener(ImageClickListener(listener, uri))
    }
}
