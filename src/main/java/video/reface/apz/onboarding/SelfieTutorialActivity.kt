/*
 * Gets a face from the user during onboarding, either by a new selfie in NewImageActivity or a
 * gallery image that goes on to ImageCropActivity. The crop screen is started with request 1 as
 * well, so both paths end in the same branch of onActivityResult, which reads the "faceId" extra.
 * That branch stores the id as the selected face, opens ProOnboardingActivity, returns result 11
 * and finishes, which makes OnboardingActivity finish too. Skip opens SkipSelfieDialog, and back
 * just finishes with no result set.
 */
package video.reface.apz.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import video.reface.apz.util.refaceApp
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.billing.ProOnboardingActivity
import video.reface.apz.newimage.ImageCropActivity
import video.reface.apz.newimage.NewImageActivity
import video.reface.apz.util.SafeLinkMovementMethod

class SelfieTutorialActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 1 is a new selfie, request 2 is a gallery pick
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {

            // Both !! throw if the intent or its "faceId" extra is missing, so any
            // RESULT_FIRST_USER sent for request 1 must carry that extra.
            val faceId = data!!.getStringExtra("faceId")!!
            refaceApp().prefs.selectedFaceId = faceId

            startActivityForResult(
                Intent(this, ProOnboardingActivity::class.java).apply {
                    // Tells ProOnboardingActivity which screen opened it; request 42 is not
                    // handled by this activity.
                    putExtra("previous_screen", "onboarding")
                },
                42
            )

            // Result 11 is the code OnboardingActivity waits for, so both onboarding screens close
            // once a face is chosen.
            setResult(11)
            finish()

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The picked URI is forwarded as "image_uri", and a result with no URI throws
            // IllegalStateException. Starting the crop with request 1 sends its result back
            // through the first branch above.
            startActivityForResult(
                Intent(this, ImageCropActivity::class.java).apply {
                    putExtra(
                        "image_uri",
                        data?.data ?: throw IllegalStateException("Required value was null.")
                    )
                },
                1
            )
        } else {
            // Cancelled selfies and picks fall through here and leave the tutorial open.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selfie_tutorial)

        findViewById<TextView>(R.id.tvSelfieTutorialDontWorry).movementMethod =
            SafeLinkMovementMethod()

        findViewById<FloatingActionButton>(R.id.buttonBack).setOnClickListener { finish() }
        
        // The dialog itself can end this activity with result 11 when the user confirms skipping.
        findViewById<TextView>(R.id.btnSkip).setOnClickListener { analytics.logEvent("onboarding_photo_skip") ; SkipSelfieDialog().show(supportFragmentManager, SkipSelfieDialog.TAG) }

        findViewById<MaterialButton>(R.id.buttonTakeSelfie).setOnClickListener {
            analytics.logEvent("onboarding_photo_click", "source" to "tutorial_screen")
            startActivityForResult(
                Intent(this, NewImageActivity::class.java),
                1
            )
        }

        findViewById<MaterialButton>(R.id.buttonUploadFromGallery).setOnClickListener {
            analytics.logEvent("onboarding_gallery_click")
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(intent, 2)
        }
    }
}
