// Stand-in for the kotlin-android-extensions synthetic views of activity_promo (PromoActivity).
package kotlinx.android.synthetic.main.activity_promo

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import video.reface.apz.R
import video.reface.apz.swap.SwapProgressView
import video.reface.apz.util.NotificationPanel

/**
 * Found anew on each access, where the plugin cached views per activity; no Fragment or View
 * receivers.
 */
val Activity.progress: SwapProgressView get() = findViewById(R.id.progress)
val Activity.successElements: View get() = findViewById(R.id.successElements)
val Activity.video: VideoView get() = findViewById(R.id.video)
val Activity.buttonClose: View get() = findViewById(R.id.buttonClose)
val Activity.usernameText: TextView get() = findViewById(R.id.usernameText)
val Activity.threeDotsIcon: View get() = findViewById(R.id.threeDotsIcon)
val Activity.buttonPromoSave: View get() = findViewById(R.id.buttonPromoSave)
val Activity.progressSpinner: ProgressBar get() = findViewById(R.id.progressSpinner)
val Activity.vail: View get() = findViewById(R.id.vail)
val Activity.notificationBar: NotificationPanel get() = findViewById(R.id.notificationBar)
