/*
 * Lets the user crop a picture given by URI and turns the crop into a face through
 * ImageCropViewModel, returning the face id to the caller. Confirm starts an asynchronous crop,
 * and its completion callback passes the bitmap to createFace. The view model's face LiveData then
 * drives the screen: Loading hides the controls behind a spinner, Success logs analytics and
 * finishes, and Failure restores the controls and shows an error dialog.
 */
package video.reface.apz.newimage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_crop.*
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.reface.Reface500Exception
import video.reface.apz.reface.TooManyFacesException
import video.reface.apz.util.LiveResult
import video.reface.apz.util.dialogOk
import video.reface.apz.util.refaceApp
import video.reface.apz.util.showFaceErrors
import java.util.concurrent.TimeoutException

class ImageCropActivity : BaseActivity() {
    /**
     * The caller must put a Uri under image_uri. It is read on first access in onCreate, and a
     * missing or non-Uri extra makes the cast throw.
     */
    private val imageUri by lazy { intent.getParcelableExtra<Parcelable>("image_uri") as Uri }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)

        progressSpinner.visibility = View.GONE
        cropImageView.visibility = View.VISIBLE

        val model = ViewModelProvider(this)[ImageCropViewModel::class.java]

        cropImageView.setImageUriAsync(imageUri)
        // Runs after getCroppedImageAsync finishes; result.bitmap is the cropped image that
        // becomes the face.
        cropImageView.setOnCropImageCompleteListener { _, result ->
            model.createFace(result.bitmap)
        }

        model.face.observe(this, {
            when (it) {
                is LiveResult.Success -> {
                    if (refaceApp().prefs.shouldShowOnboarding) {
                        analytics.logEvent(
                            "onboarding_photo_made",
                            "source" to "gallery",
                            "face_detection" to "success"
                        )
                        analytics.logEvent(
                            "onboarding_photo_success",
                            "source" to "gallery"
                        )
                    } else {
                        analytics.logEvent("add_face_success", "source" to "gallery")
                    }

                    // The caller reads the new face from faceId, and RESULT_FIRST_USER rather than
                    // RESULT_OK marks the success.
                    setResult(RESULT_FIRST_USER, Intent().putExtra("faceId", it.value.id))
                    finish()
                }
                is LiveResult.Failure -> {
                    progressSpinner.visibility = View.GONE
                    cropImageView.visibility = View.VISIBLE
                    buttonConfirm.visibility = View.VISIBLE
                    buttonCancel.visibility = View.VISIBLE

                    // A timeout or Reface500Exception gets a busy-servers dialog whose action
                    // closes the screen. Any other error gets a message chosen by type, so
                    // TooManyFacesException selects the many-faces text, and is passed to
                    // showFaceErrors.
                    when (it.exception) {
                        is TimeoutException, is Reface500Exception -> {
                            dialogOk(
                                R.string.dialog_oops_servers_busy_title,
                                R.string.dialog_try_again_later_a_bit_message
                            ) { finish() }
                        }

                        else -> {
                            var errorMessage = when (it.exception) {
                                is TooManyFacesException -> R.string.gallery_many_faces_dialog_description
                                else -> R.string.gallery_try_another_dialog_message
                            }

                            showFaceErrors(it.exception, errorMessage, {}, { finish() }, false)
                        }
                    }
                }

                is LiveResult.Loading -> {
                    cropImageView.visibility = View.GONE
                    buttonConfirm.visibility = View.GONE
                    buttonCancel.visibility = View.GONE
                    progressSpinner.visibility = View.VISIBLE
                }
            }
        })

        buttonCancel.setOnClickListener {
            finish()
        }
        buttonConfirm.setOnClickListener {
            // The crop is delivered asynchronously through the listener set above, not as a return
            // value.
            cropImageView.getCroppedImageAsync()
        }
    }

}
