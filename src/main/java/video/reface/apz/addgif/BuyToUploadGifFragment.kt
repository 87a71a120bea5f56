/*
 * Shows a purchase prompt that appears before a GIF can be added: a looping background video plays
 * behind a button that opens BuyActivity. The video address is read from remote config and passed
 * through httpCache.getProxyUrl in onViewCreated, and playback starts there and again on every
 * resume.
 */
package video.reface.apz.addgif

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import video.reface.apz.util.refaceApp
import com.google.android.material.button.MaterialButton
import video.reface.apz.R
import video.reface.apz.billing.BuyActivity

class BuyToUploadGifFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_buy_to_upload_gif, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the background video whenever the screen comes back to the foreground.
        requireView().findViewById<VideoView>(R.id.videoBg).start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<VideoView>(R.id.videoBg).setVideoURI(
                Uri.parse(refaceApp()
                        .httpCache
                        .getProxyUrl(refaceApp()
                                .config
                                .remoteConfig
                                .getString("android_add_gif_screen_video"))))
        // Looping is set in the prepared callback because that is where the MediaPlayer is handed
        // over.
        view.findViewById<VideoView>(R.id.videoBg).setOnPreparedListener { mp -> mp.isLooping = true }
        // Keeps the video surface beneath the window so the button is drawn over it.
        view.findViewById<VideoView>(R.id.videoBg).setZOrderOnTop(false)
        view.findViewById<VideoView>(R.id.videoBg).start()

        view.findViewById<MaterialButton>(R.id.buttonBuy)
                .setOnClickListener {
                    val intent = Intent(activity, BuyActivity::class.java)
                    // Tells the purchase screen where it was opened from.
                    intent.putExtra("previous_screen", "add_gif")
                    startActivity(intent)
                }
    }

}
