/*
 * Host callback receiving the tapped view and its Gif from a grid.
 */
package video.reface.apz.grid

import android.view.View
import video.reface.apz.data.Gif

interface GifListener {
    fun onGifClick(view: View, gif: Gif)
}
