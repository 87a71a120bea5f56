/*
 * Click listener bound to one GIF's URI; a click forwards that URI to the gallery listener.
 */
package video.reface.apz.addgif

import android.net.Uri
import android.view.View

class GifGalleryClickListener(
    private val listener: GifGalleryViewHolder.Listener,
    private val uri: Uri
) : View.OnClickListener {
    override fun onClick(v: View?) = listener.onGifClick(uri)
}
