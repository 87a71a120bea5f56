/*
 * Hosts a tabbed debug screen. A TabAdapter pairs the faces fragment class with its title, the
 * ViewPager uses that adapter, and TabLayoutMediator labels each tab from the same titles list by
 * page position.
 */
package video.reface.apz.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_debug_settings.*
import video.reface.apz.R
import video.reface.apz.debug.faces.DebugFacesFragment
import video.reface.apz.util.TabAdapter

class DebugSettingsActivity : AppCompatActivity(R.layout.activity_debug_settings) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fragmentsClasses and titles are parallel lists, so every add to one needs a matching add
        // to the other at the same index, because the mediator reads titles by page position.
        val tabAdapter = TabAdapter(supportFragmentManager, lifecycle).apply {
            val title = getString(R.string.debug_title_faces)
            fragmentsClasses.add(DebugFacesFragment::class.java)
            titles.add(title)
        }

        debugSettingsViewPager.adapter = tabAdapter
        TabLayoutMediator(debugSettingsTabLayout, debugSettingsViewPager) { tab, position ->
            tab.text = tabAdapter.titles[position]
        }.attach()
    }
}
