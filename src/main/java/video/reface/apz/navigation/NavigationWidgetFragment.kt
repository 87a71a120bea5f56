/*
 * Builds a bottom navigation bar of four icon buttons, each tied to an activity class and an
 * analytics event name. After inflation, each button is tinted by whether the hosting activity is
 * exactly its target class. The matching button gets no click handler. Each other button logs its
 * event through the host's analytics and then starts its activity.
 */
package video.reface.apz.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import androidx.appcompat.content.res.AppCompatResources

import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.addgif.UploadGifActivity
import video.reface.apz.home.HomeActivity
import video.reface.apz.profile.ProfileActivity
import video.reface.apz.search.SearchActivity

class NavigationWidgetFragment : Fragment() {

    data class NavButton(
        val view: ImageButton,
        val jclass: Class<out Activity>,
        val event: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_widget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationButtonList@
        for (button in listOf(
            NavButton(
                requireView().findViewById(R.id.iconHome),
                HomeActivity::class.java,
                "home_click"),
            NavButton(
                requireView().findViewById(R.id.iconSearch),
                SearchActivity::class.java,
                "search_menu_click"),
            NavButton(
                requireView().findViewById(R.id.iconAddGif),
                UploadGifActivity::class.java,
                "add_gif_click"),
            NavButton(
                requireView().findViewById(R.id.iconProfile),
                ProfileActivity::class.java,
                "profile_click")
        )) {

            // Exact class match: a subclass of a target activity counts as not current, so its
            // button stays grey and clickable.
            val current = activity!!.javaClass == button.jclass
            val color: Int = when (current) {
                true -> R.color.colorWhite
                false -> R.color.colorLightGreyBluish
            }
            button.view.imageTintList = AppCompatResources.getColorStateList(button.view.context, color)

            // With no listener, tapping the current screen's icon does nothing.
            if (current) {
                continue@navigationButtonList
            }

            button.view.setOnClickListener(object: View.OnClickListener {

                override fun onClick(clickedView: View?) {
                    (activity!! as BaseActivity).analytics.logEvent(button.event)
                    // REORDER_TO_FRONT brings an already running instance of the target forward
                    // instead of stacking a new copy.
                    Intent(activity, button.jclass)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .also(::startActivity)
                }
            })
        }
    }
}
