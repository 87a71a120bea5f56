/*
 * Grid cell holder that wraps a single Fresco drawee view, with the image-click callback interface
 * and one 360x360 resize setting shared by all cells.
 */
package video.reface.apz.newimage

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

class ImageGalleryViewHolder(val simpleDraweeView: SimpleDraweeView) :
    RecyclerView.ViewHolder(simpleDraweeView) {

    companion object {
        val resizeOptions = ResizeOptions(360, 360)
    }

    interface Listener {
        fun onImageClick(uri: Uri)
    }
}
