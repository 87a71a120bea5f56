/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout activity_swap (the plugin
 * can't run with the Kotlin compiler this build needs): one property per view id the importing
 * files use, looked up by id on the activity like the plugin did.
 */
package kotlinx.android.synthetic.main.activity_swap

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.swap.SwapProgressView
import video.reface.apz.util.NotificationPanel

val Activity.rootView: ConstraintLayout get() = findViewById(R.id.rootView)
val Activity.progress: SwapProgressView get() = findViewById(R.id.progress)
val Activity.successElements: Group get() = findViewById(R.id.successElements)
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.buttonBack: View get() = findViewById(R.id.buttonBack)
val Activity.buttonSave: View get() = findViewById(R.id.buttonSave)
val Activity.buttonShare: View get() = findViewById(R.id.buttonShare)
val Activity.buttonStar: FloatingActionButton get() = findViewById(R.id.buttonStar)
val Activity.threeDotsIcon: ImageView get() = findViewById(R.id.threeDotsIcon)
val Activity.usernameText: TextView get() = findViewById(R.id.usernameText)
val Activity.notificationBar: NotificationPanel get() = findViewById(R.id.notificationBar)
