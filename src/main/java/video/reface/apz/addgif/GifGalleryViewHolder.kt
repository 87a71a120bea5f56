/*
 * View holder for a gallery cell that is only a SimpleDraweeView, plus the callback interface for
 * GIF taps.
 */
package video.reface.apz.addgif

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

class GifGalleryViewHolder(val simpleDraweeView: SimpleDraweeView) : RecyclerView.ViewHolder(simpleDraweeView) {

    interface Listener {
        fun onGifClick(uri: Uri)
    }
}
