/*
 * Shows the starred gifs in the grid that GifGridFragment provides. The view model is obtained in
 * onCreate. Its gifs LiveData is observed per view, and every list replaces the adapter's list in
 * full.
 */
package video.reface.apz.profile

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.grid.GifGridFragment

class FavoritesFragment : GifGridFragment() {

    companion object {

        private val TAG = FavoritesFragment::class.java.simpleName
    }

    lateinit var model: FavoritesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this)[FavoritesViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so a
        // recreated view does not add a second observer.
        model.gifs
            .observe(viewLifecycleOwner, Observer { gifs ->
                this.adapter.gifs = gifs
                this.adapter.notifyDataSetChanged()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
