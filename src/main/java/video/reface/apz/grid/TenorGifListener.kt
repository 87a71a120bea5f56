package video.reface.apz.grid

import android.view.View
import video.reface.apz.tenor.TenorGif

/**
 * Receives GIF and tag clicks from the parent fragment or host activity of the grid.
 */
interface TenorGifListener {
    fun onGifClick(view: View, tenorGif: TenorGif)
    fun onTenorTagClick(tenorTag: String)
}
