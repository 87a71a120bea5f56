/*
 * Plays a looping onboarding video, shows a privacy and terms text with tappable links, and offers
 * a get-started button that opens SelfieTutorialActivity for a result. When that tutorial returns
 * result 11 for request 11, this activity finishes, so onboarding closes after the tutorial does;
 * any other result goes to the base class.
 */
package video.reface.apz.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import video.reface.apz.util.refaceApp
import com.google.android.material.button.MaterialButton
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.util.SafeLinkMovementMethod

class OnboardingActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The selfie tutorial reports a finished onboarding with result code 11
        if (requestCode == 11 && resultCode == 11) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        val config = refaceApp().config

        // The URL comes from the remote config key "android_onboarding_video" and is passed
        // through httpCache.getProxyUrl, so the VideoView plays whatever address that call
        // returns.
        findViewById<VideoView>(R.id.videoView).setVideoURI(
            Uri.parse(
                refaceApp().httpCache.getProxyUrl(
                    config.remoteConfig.getString("android_onboarding_video")
                )
            )
        )

        // Looping is set on the MediaPlayer once it is prepared, because the player is only handed
        // over in this callback.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
            mp.isLooping = true
        }

        // Keeping the video surface below the window lets the views laid over it stay visible.
        findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
        findViewById<VideoView>(R.id.videoView).start()

        findViewById<TextView>(R.id.tvPrivacyAndTerms).movementMethod = SafeLinkMovementMethod()

        findViewById<MaterialButton>(R.id.buttonGetStarted).setOnClickListener {
            analytics.logEvent("onboarding_continue_tap")

            // Request code 11 is the one onActivityResult checks for.
            startActivityForResult(
                Intent(this, SelfieTutorialActivity::class.java),
                11
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume, so the video plays again after returning from the
        // tutorial; on first launch start is called here and in onCreate.
        findViewById<VideoView>(R.id.videoView).start()
    }
}
