/*
 * Click handler fixed to one Tenor GIF; a null listener makes clicks no-ops.
 */
package video.reface.apz.grid

import android.view.View
import video.reface.apz.tenor.TenorGif

class TenorGifClickListener(private val listener: TenorGifViewHolder.Listener?, private val gif: TenorGif) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.onGifClick(view, gif)
    }
}
