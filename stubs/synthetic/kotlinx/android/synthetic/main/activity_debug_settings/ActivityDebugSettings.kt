// Stand-in for the kotlin-android-extensions synthetic views of activity_debug_settings.
package kotlinx.android.synthetic.main.activity_debug_settings

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import video.reface.apz.R

/**
 * Looked up on every access; the plugin cached views.
 */
val Activity.debugSettingsTabLayout: TabLayout get() = findViewById(R.id.debugSettingsTabLayout)
val Activity.debugSettingsViewPager: ViewPager2 get() = findViewById(R.id.debugSettingsViewPager)
