/*
 * Shows the GIFs for one tag. It reuses the parent grid's setup on a RecyclerView nested in an
 * inflated layout, and adds a tag title, a back button, a progress spinner and a no-results panel.
 * The tag comes from the TAG_NAME argument and is handed to a TagViewModel, whose gifs LiveData
 * drives the list, the spinner and the panel. Back presses go to the host activity through
 * Listener.
 */
package video.reface.apz.grid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.R
import video.reface.apz.data.Gif
import video.reface.apz.search.TagViewModel
import video.reface.apz.util.LiveResult

class SearchResultsFragment : GifGridFragment() {

    interface Listener {
        fun onBackButtonClicked()
    }

    private lateinit var model: TagViewModel

    private lateinit var resultsTag: String

    private lateinit var resultsFragmentListener: Listener

    /**
     * Overrides the parent's root-view cast, so the parent's onViewCreated, onPause and onResume
     * all act on the nested list.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.videosByTag)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity must implement this Listener even when a parent fragment supplies the
        // GifListener.
        resultsFragmentListener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java.name}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the model survives configuration changes but is not shared
        // with other fragments.
        model = ViewModelProvider(this)[TagViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle and a missing key both give an empty tag.
        resultsTag = arguments?.getString("TAG_NAME", "") ?: ""

        model.apply {
            tagName = resultsTag
        }

        requireView().findViewById<FloatingActionButton>(R.id.buttonBack).setOnClickListener {
            // Back button press event
            resultsFragmentListener.onBackButtonClicked()
        }

        requireView().findViewById<TextView>(R.id.tagName).text = resultsTag

        // Registered after super.onViewCreated, so adapter is already set, and tied to the view
        // lifecycle so updates stop once the view is destroyed.
        model.gifs.observe(viewLifecycleOwner, object : Observer<LiveResult<List<Gif>>> {
            override fun onChanged(it: LiveResult<List<Gif>>) {
                when (it) {
                    is LiveResult.Success -> {
                        requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE
                        adapter.gifs = it.value
                        adapter.notifyDataSetChanged()

                        // Success only ever shows the no-results panel; only Loading hides it
                        // again.
                        if (it.value.isEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.noResults).visibility = View.VISIBLE
                        }
                    }
                    is LiveResult.Loading -> {
                        requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.noResults).visibility = View.GONE
                    }
                    is LiveResult.Failure -> {
                        requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.noResults).visibility = View.VISIBLE
                    }
                }
            }
        })
    }
}
