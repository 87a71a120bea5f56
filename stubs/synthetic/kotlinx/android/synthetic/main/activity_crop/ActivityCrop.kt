// The views of layout activity_crop, as kotlin-android-extensions served them to an Activity.
package kotlinx.android.synthetic.main.activity_crop

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.theartofdev.edmodo.cropper.CropImageView
import video.reface.apz.R

val Activity.cropImageView: CropImageView get() = findViewById(R.id.cropImageView)
val Activity.progressSpinner: ProgressBar get() = findViewById(R.id.progressSpinner)
val Activity.buttonConfirm: View get() = findViewById(R.id.buttonConfirm)
val Activity.buttonCancel: View get() = findViewById(R.id.buttonCancel)
