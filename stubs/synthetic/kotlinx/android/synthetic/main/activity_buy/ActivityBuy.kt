// Stand-in for the kotlin-android-extensions synthetic views of layout activity_buy (the plugin
// does not run on this Kotlin): each id the importing files use, looked up as the plugin did.
package kotlinx.android.synthetic.main.activity_buy

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.button.MaterialButton
import video.reface.apz.R

/**
 * Each access calls findViewById again, where the plugin's properties cached each view per
 * activity; only Activity receivers exist here, not the plugin's Fragment and View ones.
 */
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.buttonClose: View get() = findViewById(R.id.buttonClose)
val Activity.buyTitle: TextView get() = findViewById(R.id.buyTitle)
val Activity.savePerc: TextView get() = findViewById(R.id.savePerc)
val Activity.buttonBuy: MaterialButton get() = findViewById(R.id.buttonBuy)
val Activity.progressElements: Group get() = findViewById(R.id.progressElements)
val Activity.successElements: Group get() = findViewById(R.id.successElements)
val Activity.terms: TextView get() = findViewById(R.id.terms)
val Activity.policy: TextView get() = findViewById(R.id.policy)
val Activity.plansContainerLayout: ConstraintLayout get() = findViewById(R.id.plansContainerLayout)
val Activity.plan1: View get() = findViewById(R.id.plan1)
val Activity.plan2: View get() = findViewById(R.id.plan2)
val Activity.planSelectorFrame: View get() = findViewById(R.id.planSelectorFrame)
val Activity.period1: TextView get() = findViewById(R.id.period1)
val Activity.price1: TextView get() = findViewById(R.id.price1)
val Activity.hint1: TextView get() = findViewById(R.id.hint1)
val Activity.period2: TextView get() = findViewById(R.id.period2)
val Activity.price2: TextView get() = findViewById(R.id.price2)
val Activity.hint2: TextView get() = findViewById(R.id.hint2)
