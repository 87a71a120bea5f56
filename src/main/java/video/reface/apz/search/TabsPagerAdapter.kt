/*
 * Supplies the two search-history tabs: position 0 builds the Tenor history fragment and any other
 * position builds the reface one, and only the visible tab is resumed.
 */
package video.reface.apz.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabsPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TenorSearchHistoryFragment()
            else -> RefaceSearchHistoryFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
