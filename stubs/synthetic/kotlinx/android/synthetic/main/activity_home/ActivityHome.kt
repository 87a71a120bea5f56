// Stands in for the kotlin-android-extensions synthetic views of layout activity_home (the plugin
// does not work with the Kotlin compiler this build needs): each view by its id, as the plugin
// looked it up.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import video.reface.apz.R

val Activity.homeSwitcher: ViewSwitcher get() = findViewById(R.id.homeSwitcher)
val Activity.skeletonDate: TextView get() = findViewById(R.id.skeletonDate)
val Activity.skeletonButtonBro: View get() = findViewById(R.id.skeletonButtonBro)
val Activity.swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
val Activity.moduleRecycler: RecyclerView get() = findViewById(R.id.moduleRecycler)
val Activity.buttonPro: View get() = findViewById(R.id.buttonPro)
