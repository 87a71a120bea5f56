/*
 * Shows a paged grid of Tenor GIFs for one search tag, with a back button, a tag title, loading
 * spinners and an empty-state panel. The host activity receives back clicks through Listener, and
 * the fragment-scoped TagViewModel holds the tag names and publishes results through tenorGifs.
 * Each result state toggles the spinners and the empty panel, and successful pages go into the
 * inherited adapter. A scroll listener asks the model for the next page once a list taller than
 * the screen reaches its bottom.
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

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import video.reface.apz.R
import video.reface.apz.search.TagViewModel
import video.reface.apz.util.LiveResult

class TenorSearchResultsFragment : TenorGifGridFragment() {

    interface Listener {
        fun onBackButtonClicked()
    }

    /**
     * Assigned in onAttach, so reading it earlier throws.
     */
    lateinit var model: TagViewModel
    lateinit var resultsFragmentListener: Listener
    lateinit var resultsTag: String

    /**
     * Looked up on every access, and requireView() throws before onCreateView or after
     * onDestroyView.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.videosByTag)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this scopes the model to the fragment, so other fragments do not share its tag
        // names or results.
        model = ViewModelProvider(this).get(TagViewModel::class.java)
        // The hosting context must implement Listener, or attaching fails at once with
        // ClassCastException.
        resultsFragmentListener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonBack).setOnClickListener {
            resultsFragmentListener.onBackButtonClicked()
        }

        // A missing key gives the "" default, and a null arguments bundle is caught by the elvis
        // operator, so both tag names are never null.
        resultsTag = arguments?.getString("TRENDING_SEARCH_NAME", "") ?: ""
        model.tenorTagName = resultsTag
        model.tagName = arguments?.getString("TAG_NAME", "") ?: ""
        requireView().findViewById<TextView>(R.id.tagName).text = resultsTag

        model.tenorGifs.observe(viewLifecycleOwner) {
            when (it) {
                is LiveResult.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility =
                        View.GONE
                    requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                        View.GONE
                    // The empty panel appears only when this page is empty and nothing is shown
                    // yet, so an empty later page keeps the items already listed.
                    if (it.value.results.isEmpty() && adapter.itemCount == 0) {
                        requireView().findViewById<LinearLayout>(R.id.noResults).visibility =
                            View.VISIBLE
                    }

                    adapter.addData(it.value.results)
                }
                is LiveResult.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.noResults).visibility =
                        View.GONE
                }
                is LiveResult.Failure -> {
                    // A failure shows the same panel as an empty result and hides both spinners.
                    requireView().findViewById<ProgressBar>(R.id.progressSpinner).visibility =
                        View.GONE
                    requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.noResults).visibility =
                        View.VISIBLE
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.videosByTag)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val computeVerticalScrollRange = recyclerView.computeVerticalScrollRange()
                    val recyclerViewHeight = recyclerView.height
                    // Only the sign of the argument matters, so this checks whether the list can
                    // still scroll downward.
                    val canScrollDown = recyclerView.canScrollVertically(130)
                    if (canScrollDown) return
                    // Load the next page once a scrollable list has reached its end
                    if (computeVerticalScrollRange > recyclerViewHeight) {
                        requireView().findViewById<LottieAnimationView>(R.id.bottomSpinner).visibility =
                            View.VISIBLE
                        model.loadNextPage()
                    }
                }
            })
    }

    companion object {
        val TAG = TenorSearchResultsFragment::class.java.simpleName
    }
}
