/*
 * Stateless listener that turns on looping once a MediaPlayer is prepared.
 */
package video.reface.apz.billing

import android.media.MediaPlayer

object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.isLooping = true
    }
}
