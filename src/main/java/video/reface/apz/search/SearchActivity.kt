/*
 * Runs the search screen. Search steps are swapped into one container, and a chosen gif is sent on
 * to a preparation screen. A gif from the app's own search opens SwapPrepareActivity directly. A
 * tenor gif first goes through SearchViewModel.uploadTenorGif, and the activity reacts to
 * model.uploaded. Loading shows an overlay and spinner, Success opens UserGifPrepareActivity, and
 * Failure maps the exception to a dialog. The click handler sets tenorGifId and the Success branch
 * reads it later, so the extra carries the id from the most recent tenor click.
 */
package video.reface.apz.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.dialogRetry
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.addgif.UserGifPrepareActivity
import video.reface.apz.data.Gif
import video.reface.apz.grid.GifListener
import video.reface.apz.grid.SearchResultsFragment
import video.reface.apz.grid.TenorGifListener
import video.reface.apz.grid.TenorSearchResultsFragment
import video.reface.apz.reface.NoFaceException
import video.reface.apz.reface.UnableToDecodeException
import video.reface.apz.reface.VideoFileIsTooLargeException
import video.reface.apz.reface.VideoTooLongException
import video.reface.apz.reface.VideoTooShortException
import video.reface.apz.reface.ZeroVideoException
import video.reface.apz.swap.SwapPrepareActivity
import video.reface.apz.tenor.TenorGif
import video.reface.apz.util.LiveResult

/**
 * Hosts the search flow in R.id.searchFragmentContainer: trending, then tag search, then results, each
 * later step pushed onto the back stack.
 */
class SearchActivity : BaseActivity(),
    TenorTrendingFragment.Listener,
    SearchByTagFragment.Listener,
    SearchResultsFragment.Listener,
    TenorSearchResultsFragment.Listener,
    GifListener,
    TenorGifListener,
    LifecycleOwner {

    companion object {
        /**
         * Simple class name, used as the tag for breadcrumb logging.
         */
        val TAG: String = SearchActivity::class.java.simpleName
    }

    override fun onBackButtonClicked() {
        // Pops the top transaction at once. On the first trending screen nothing is on the back
        // stack, so the call returns false and the activity stays open.
        supportFragmentManager.popBackStackImmediate()
    }

    /**
     * Assigned at the start of onCreate, before the observer or any click handler can read it.
     */
    lateinit var model: SearchViewModel

    // Falls back to 999 when the tenor id is not numeric
    var tenorGifId: Long = 999L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this).get(SearchViewModel::class.java)

        // Registered before setContentView. LiveData only delivers values once the lifecycle is at
        // least STARTED, so the findViewById calls run after the layout is set.
        model.uploaded.observe(this, Observer { result ->
            when (result) {
                is LiveResult.Loading -> {
                    findViewById<View>(R.id.vail).visibility = View.VISIBLE
                    // The overlay is brought forward before the spinner, so the spinner ends up
                    // drawn above the overlay.
                    findViewById<View>(R.id.vail).bringToFront()
                    findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressSpinner).bringToFront()
                }
                is LiveResult.Success -> {
                    findViewById<View>(R.id.vail).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE

                    // Passes the uploaded result together with the tenor id stored by the last
                    // tenor click, and marks the source as tenor.
                    startActivity(Intent(this, UserGifPrepareActivity::class.java).apply {
                        putExtra("USER_GIF", result.value)
                        putExtra("tenor_gif_id", tenorGifId)
                        putExtra("source", "tenor")
                    })
                }
                is LiveResult.Failure -> {
                    findViewById<View>(R.id.vail).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE

                    val error = result.exception
                    // Known media and face errors get a specific message with an OK button. Any
                    // other exception falls to the retry dialog, which is given an empty action.
                    when (error) {
                        is NoFaceException -> {
                            dialogOk(
                                R.string.upload_gif_no_face_title,
                                R.string.upload_gif_no_face_message
                            ) {}
                        }
                        is UnableToDecodeException -> {
                            dialogOk(
                                R.string.dialog_oops,
                                R.string.reface_error_unable_to_decode_video
                            ) {}
                        }
                        is ZeroVideoException -> {
                            dialogOk(
                                R.string.dialog_oops,
                                R.string.reface_error_zero_video
                            ) {}
                        }
                        is VideoTooShortException -> {
                            dialogOk(
                                R.string.dialog_oops,
                                R.string.reface_error_video_too_short
                            ) {}
                        }
                        is VideoTooLongException -> {
                            dialogOk(
                                R.string.dialog_oops,
                                R.string.reface_error_video_too_long
                            ) {}
                        }
                        is VideoFileIsTooLargeException -> {
                            dialogOk(
                                R.string.dialog_oops,
                                R.string.reface_error_video_too_large
                            ) {}
                        }
                        else -> {
                            dialogRetry {}
                        }
                    }
                }
            }
        })

        setContentView(R.layout.activity_search)

        // Runs only on first creation. After recreation the FragmentManager restores the fragments
        // and back stack itself, and replacing here would reset the user to trending.
        if (savedInstanceState == null) {
            // allowStateLoss lets the commit go through even after state is saved, at the cost of
            // the transaction possibly not surviving a restore.
            supportFragmentManager.commit(allowStateLoss = true) {
                replace(R.id.searchFragmentContainer, TenorTrendingFragment())
            }
        }
    }

    override fun onGifClick(view: View, gif: Gif) {
        breadcrumb(TAG, "gif clicked id ${gif.id}")

        startActivity(Intent(this, SwapPrepareActivity::class.java).apply {
            putExtra("video.reface.apz.GIF", gif)
            putExtra("source", "doublicat")
        })
    }

    override fun onSearchFocused() {
        analytics.logEvent("search_field_click")
        val fragment = SearchByTagFragment()
        supportFragmentManager.commit(allowStateLoss = true) {
            replace(R.id.searchFragmentContainer, fragment)
            // A named back-stack entry, so Back returns to the screen that was shown before the
            // tag search.
            addToBackStack("SEARCH_TAG")
        }
    }

    override fun onTagClicked(tag: String) {
        analytics.logEvent(
            "search_result",
            "search" to tag,
            "source" to "doublicat"
        )
        supportFragmentManager.commit(allowStateLoss = true) {
            // The results fragment receives the chosen tag under the "TAG_NAME" argument key.
            replace(R.id.searchFragmentContainer, SearchResultsFragment().apply {
                arguments = bundleOf("TAG_NAME" to tag)
            })
            addToBackStack("SEARCH_RESULTS")
        }
    }

    override fun onTenorTagClick(tag: String) {
        analytics.logEvent(
            "search_result",
            "search" to tag,
            "source" to "tenor"
        )
        supportFragmentManager.commit(allowStateLoss = true) {
            replace(R.id.searchFragmentContainer, TenorSearchResultsFragment().apply {
                // The tenor results fragment gets its query under a different key,
                // "TRENDING_SEARCH_NAME".
                arguments = bundleOf("TRENDING_SEARCH_NAME" to tag)
            })
            addToBackStack("TRENDING_SEARCH_RESULTS")
        }
    }

    override fun onGifClick(view: View, gif: TenorGif) {
        breadcrumb(TAG, "gif clicked id ${gif.id}")

        // Uses the mp4 URL of the first media entry in the gif.
        val url = gif.media[0].mp4.url
        val tenorId = gif.id
        // For example, an id of "12345" becomes 12345L, while "abc" becomes 999L.
        tenorGifId = tenorId.toLongOrNull() ?: 999L

        // No navigation happens here. The next screen opens only when the uploaded observer
        // receives Success.
        model.uploadTenorGif(url)
    }

}
