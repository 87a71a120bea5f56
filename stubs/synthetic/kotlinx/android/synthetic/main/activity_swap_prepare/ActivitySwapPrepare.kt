/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout activity_swap_prepare (the
 * plugin can't run with the Kotlin compiler this build needs): one property per view id the
 * importing files use, looked up by id on the activity like the plugin did.
 */
package kotlinx.android.synthetic.main.activity_swap_prepare

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.button.MaterialButton
import video.reface.apz.R
import video.reface.apz.util.NotificationPanel

val Activity.videoContainer: ConstraintLayout get() = findViewById(R.id.videoContainer)
val Activity.preview: SimpleDraweeView get() = findViewById(R.id.preview)
val Activity.video: VideoView get() = findViewById(R.id.video)
val Activity.buttonBack: View get() = findViewById(R.id.buttonBack)
val Activity.usernameText: TextView get() = findViewById(R.id.usernameText)
val Activity.threeDotsIcon: ImageView get() = findViewById(R.id.threeDotsIcon)
val Activity.buttonLetsGo: MaterialButton get() = findViewById(R.id.buttonLetsGo)
val Activity.facesPreviewContainer: LinearLayout get() = findViewById(R.id.facesPreviewContainer)
val Activity.notificationBar: NotificationPanel get() = findViewById(R.id.notificationBar)
