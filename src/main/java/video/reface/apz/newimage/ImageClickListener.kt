/*
 * Click handler that forwards one fixed image Uri to the gallery listener whenever its view is
 * tapped.
 */
package video.reface.apz.newimage

import android.net.Uri
import android.view.View

class ImageClickListener(
    private val listener: ImageGalleryViewHolder.Listener,
    private val uri: Uri
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onImageClick(uri)
    }
}
