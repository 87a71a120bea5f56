/*
 * ViewPager2 adapter whose page count and pages come from a list of fragment classes that callers
 * fill.
 */
package video.reface.apz.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    val fragmentsClasses = ArrayList<Class<out Fragment>>()
    val titles = ArrayList<String>()

    override fun getItemCount(): Int {
        return fragmentsClasses.size
    }

    override fun createFragment(position: Int): Fragment {
        // Builds a fresh instance by reflection, so each class needs a public no-argument
        // constructor.
        return fragmentsClasses[position].newInstance()
    }
}
