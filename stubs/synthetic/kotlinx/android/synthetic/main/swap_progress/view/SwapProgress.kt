/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout swap_progress, `.view`
 * form (the plugin can't run with the Kotlin compiler this build needs): one property per view id
 * the importing files use, looked up by id under the view like the plugin did.
 */
package kotlinx.android.synthetic.main.swap_progress.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import video.reface.apz.R

val View.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val View.progressText: TextView get() = findViewById(R.id.progressText)
val View.progressDots: TextView get() = findViewById(R.id.progressDots)
