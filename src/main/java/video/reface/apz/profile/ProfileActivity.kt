/*
 * Profile screen. Three buttons are wired to ButtonClickListener codes: 0 for settings, 1 for add
 * face and 2 for edit faces. The noFavorites group is shown or hidden from
 * ProfileViewModel.hasFavorites. Any attached FaceChooserFragment is set to be small and not
 * selectable, and to hide the original face. Gif clicks from the grid open SwapPrepareActivity
 * with the gif.
 */
package video.reface.apz.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.data.Gif
import video.reface.apz.facechooser.FaceChooserFragment
import video.reface.apz.grid.GifListener
import video.reface.apz.swap.SwapPrepareActivity

class ProfileActivity : BaseActivity(),
    GifListener {

    override fun onAttachFragment(fragment: Fragment) {
        // The flags are set before super so they are in place before the fragment goes on with its
        // own setup.
        if (fragment is FaceChooserFragment) {
            fragment.selectable = false
            fragment.small = true
            fragment.showOriginal = false
        }
        super.onAttachFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Starts hidden, and only a false from hasFavorites shows it.
        findViewById<Group>(R.id.noFavorites).visibility = View.GONE

        findViewById<FloatingActionButton>(R.id.buttonSettings)
            .setOnClickListener(
                ButtonClickListener(
                    0,
                    this
                )
            )

        findViewById<ImageView>(R.id.addFace)
            .setOnClickListener(
                ButtonClickListener(
                    1,
                    this
                )
            )

        findViewById<FloatingActionButton>(R.id.buttonEditFaces)
            .setOnClickListener(
                ButtonClickListener(
                    2,
                    this
                )
            )

        // The view model is scoped to this activity, and the observer below is removed when the
        // activity is destroyed.
        val model = ViewModelProvider(this)[ProfileViewModel::class.java]

        model.hasFavorites.observe(this, Observer {
            findViewById<Group>(R.id.noFavorites).visibility = if (it) {
                View.GONE
            } else {
                View.VISIBLE
            }
        })
    }

    override fun onGifClick(view: View, gif: Gif) {
        // The gif id is left as a breadcrumb for error reports.
        RefaceHelpers.breadcrumb(ProfileActivity::class.java.simpleName, "favorite gif clicked id ${gif.id}")

        // SwapPrepareActivity reads the gif under the extra key "video.reface.apz.GIF".
        startActivity(
            Intent(this, SwapPrepareActivity::class.java)
                .putExtra("video.reface.apz.GIF", gif)
        )
    }
}
