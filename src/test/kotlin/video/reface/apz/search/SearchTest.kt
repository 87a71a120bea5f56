/*
 * Drives the search screens through Robolectric against one ReplacementServer shared by the whole
 * class, which serves an edited copy of the stub data. Each test opens HomeActivity, taps its
 * search icon and builds SearchActivity from the intent that the tap started. Helpers then move to
 * the tag screen, type a term, press Enter and tap grid cells, while waitFor pumps the main looper
 * so that background loads can finish. The tests check results, paging, refresh, empty and failure
 * states, the tag filter, search history in prefs, and the error dialogs for GIFs the server
 * rejects. One test stops the server and restarts it in a finally block, so the tests after it
 * still have a server.
 */
package video.reface.apz.search

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.ReplacementServer
import video.reface.apz.Host
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.addgif.UserGif
import video.reface.apz.addgif.UserGifPrepareActivity
import video.reface.apz.data.Gif
import video.reface.apz.grid.SearchResultsFragment
import video.reface.apz.grid.TenorSearchResultsFragment
import video.reface.apz.home.HomeActivity
import video.reface.apz.swap.SwapPrepareActivity

/** Search as the user reaches it: home, the navigation bar's search button, then its screens. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        lateinit var server: ReplacementServer

        /**
         * The served data with eight more Tenor GIFs tagged "happy" (twelve for that term, more
         * than Tenor's page of ten) and a video over the API's size limit.
         */
        @BeforeClass @JvmStatic
        fun startServer() {
            // The data is copied into a temp directory so that the edits below leave the
            // stubs/server/data tree unchanged.
            val data = Files.createTempDirectory("search-data").toFile()
            File("stubs/server/data").copyRecursively(data)
            val catalog = Gson().fromJson(File(data, "catalog.json").readText(), JsonObject::class.java)
            (1..8).forEach { i ->
                catalog.getAsJsonArray("tenor").add(Gson().toJsonTree(mapOf("id" to "h$i", "clip" to "clip-b", "title" to "so happy $i", "tags" to listOf("happy"))))
            }
            File(data, "catalog.json").writeText(catalog.toString())
            // setLength gives the file a length of 21 shl 20 = 22,020,096 bytes (21 MiB) without
            // writing any content.
            RandomAccessFile(File(data, "large.mp4"), "rw").use { it.setLength(21L shl 20) }
            server = ReplacementServer.start(data = data)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 20 s of real time. Each round runs main-looper work for 20 ms of virtual
        // time and also sleeps 20 ms, so that work on other threads can progress.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // One more idle after done() holds lets the UI updates it posted run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun openSearch(): SearchActivity {
        (RuntimeEnvironment.getApplication() as RefaceApp).prefs.prefs.edit().putBoolean("is_first_app_run", false).commit()
        Host.installProviders()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().findViewById<View>(R.id.iconSearch).performClick()
        // nextStartedActivity takes the intent that the search icon started, and SearchActivity is
        // built from that intent.
        val opened = shadowOf(home.get()).nextStartedActivity
        // The home screen is stopped before SearchActivity starts.
        home.pause().stop() // covered by the search screen, as Android does
        return Robolectric.buildActivity(SearchActivity::class.java, opened).setup().get()
    }

    /**
     * The fragment currently in searchFragmentContainer; !! fails the test if nothing is shown
     * there.
     */
    private val SearchActivity.shown get() = supportFragmentManager.findFragmentById(R.id.searchFragmentContainer)!!

    /** Taps the trending screen's field, picks the tab, types the term and presses Enter. */
    private fun SearchActivity.searchFor(term: String, ownTags: Boolean = false) {
        // Focusing the trending screen's field moves to the tag screen; the wait below covers both
        // starting points.
        if (shown is TenorTrendingFragment) findViewById<EditText>(R.id.actv).requestFocus()
        waitFor("the tag search") { shown is SearchByTagFragment }
        // Tab index 1 selects the own-tag search. Otherwise the tab is left as it is, which is why
        // a test that searched its own tags selects tab 0 before a Tenor search.
        if (ownTags) findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val field = findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        field.setText(term)
        // Both a key-down and a key-up event are sent, as a real key press delivers them.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // Done as soon as any other fragment has replaced the tag screen.
        waitFor("the results") { shown !is SearchByTagFragment }
    }

    private fun SearchActivity.tapCell(position: Int) {
        // Result screens hold videosByTag, while the trending screen holds trendingGifs.
        val grid = findViewById<RecyclerView>(R.id.videosByTag) ?: findViewById(R.id.trendingGifs)
        // The view holder is null until the cell has been laid out, so the grid scrolls to it
        // first and the wait below covers the layout.
        grid.scrollToPosition(position)
        waitFor("cell $position") { grid.findViewHolderForAdapterPosition(position) != null }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun ownTagSearchListsTheServersGifsAndATapOpensTheSwap() {
        val search = openSearch()
        search.searchFor("dance", ownTags = true)
        val results = search.shown as SearchResultsFragment
        waitFor("the tag's GIFs") { results.adapter.itemCount > 0 }
        assertEquals(listOf(101L, 103L, 108L), results.adapter.gifs.map { it.id })
        assertEquals("dance", search.findViewById<TextView>(R.id.tagName).text.toString())
        // Position 1 is the second result, which is why the started swap must carry id 103.
        search.tapCell(1)
        val swap = shadowOf(search).nextStartedActivity
        assertEquals(SwapPrepareActivity::class.java.name, swap.component!!.className)
        assertEquals(103L, swap.getParcelableExtra<Gif>("video.reface.apz.GIF")!!.id)
        assertEquals("doublicat", swap.getStringExtra("source"))
    }

    @Test
    fun trendingAndATenorTermListAndPageAndATapUploadsTheGif() {
        val search = openSearch()
        val trending = search.shown as TenorTrendingFragment
        // Pages hold ten GIFs; scrolling far down loads the second page, which makes 20.
        waitFor("trending") { trending.adapter.itemCount == 10 }
        search.findViewById<RecyclerView>(R.id.trendingGifs).scrollBy(0, 100_000)
        waitFor("trending's second page") { trending.adapter.itemCount == 20 }
        // a pull to refresh, as the layout's release does it: the first page in place of those shown
        val swipe = search.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipe.isRefreshing = true
        // mListener is SwipeRefreshLayout's private field holding its listener; calling onRefresh
        // on it directly skips the drag gesture.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        waitFor("the refresh") { !swipe.isRefreshing }
        // After the refresh only the first page is left: 10 items, not 20.
        assertEquals(10, trending.adapter.itemCount)
        search.findViewById<EditText>(R.id.actv).requestFocus()
        waitFor("the tag search") { search.shown is SearchByTagFragment }
        val tags = search.shown as SearchByTagFragment
        search.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText("birth")
        waitFor("suggestions") { tags.tenorSuggestions.isNotEmpty() }
        // The suggestions for "birth" are expected in exactly this order.
        assertEquals(listOf("happy birthday", "birthday"), tags.tenorSuggestions)

        search.searchFor("happy")
        val results = search.shown as TenorSearchResultsFragment
        waitFor("the first page") { results.adapter.itemCount == 10 }
        val grid = search.findViewById<RecyclerView>(R.id.videosByTag)
        grid.scrollBy(0, 100_000)
        // The twelve "happy" GIFs arrive as a page of ten followed by a page of two.
        waitFor("the second page") { results.adapter.itemCount == 12 }

        search.tapCell(0)
        // The tap uploads the GIF before it starts the prepare screen. peekNextStartedActivity
        // waits without taking the intent, and nextStartedActivity below then takes it.
        waitFor("the upload") { shadowOf(search).peekNextStartedActivity() != null }
        val prepare = shadowOf(search).nextStartedActivity
        assertEquals(UserGifPrepareActivity::class.java.name, prepare.component!!.className)
        val gif = prepare.getParcelableExtra<UserGif>("USER_GIF")!!
        assertTrue(gif.video_path.startsWith(server.url) && gif.persons.size == 1)
        assertEquals(999L, prepare.getLongExtra("tenor_gif_id", 0))
        assertEquals("tenor", prepare.getStringExtra("source"))
    }

    @Test
    fun anEmptyOrFailedResultShowsTheEmptyState() {
        val search = openSearch()
        search.searchFor("knitting", ownTags = true)
        // No GIF matches "knitting", in either of the two searches.
        waitFor("the empty state") { search.findViewById<LinearLayout>(R.id.noResults).visibility == View.VISIBLE }
        assertEquals(0, (search.shown as SearchResultsFragment).adapter.itemCount)
        search.findViewById<View>(R.id.buttonBack).performClick()
        search.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        search.searchFor("knitting")
        waitFor("the Tenor empty state") { search.findViewById<LinearLayout>(R.id.noResults).visibility == View.VISIBLE }
        assertEquals(0, (search.shown as TenorSearchResultsFragment).adapter.itemCount)
        search.findViewById<View>(R.id.buttonBack).performClick()
        server.stop() // no network: the own tags' search fails after its retries
        try {
            search.searchFor("dance", ownTags = true)
            waitFor("the failure's empty state") { search.findViewById<LinearLayout>(R.id.noResults).visibility == View.VISIBLE }
            // After the failure the spinner must be hidden as well as the empty state shown.
            assertEquals(View.GONE, search.findViewById<View>(R.id.progressSpinner).visibility)
        } finally {
            // startServer replaces the companion's server with a new instance, so stopServer in
            // @AfterClass stops the running one.
            startServer()
        }
    }

    @Test
    fun theTagFilterMatchesTheTermInAnyCase() {
        val adapter = FilterableArrayAdapter().apply { setData(RuntimeEnvironment.getApplication(), listOf("Happy Cat", "dance", "cat", "Cats")) }
        var done = false
        // Android's Filter works on a worker thread and posts the listener back to the main
        // looper, so waitFor has to pump the looper to see done.
        adapter.filter.filter("Ca") { done = true }
        waitFor("the filter") { done }
        // Only the entries containing "ca" in any case remain, and "dance" is dropped; the
        // asserted order is the one the adapter produces, not the input order.
        assertEquals(listOf("Cats", "cat", "Happy Cat"), adapter.mDataFiltered)
    }

    @Test
    fun historyKeepsTheLastSearchesNewestFirst() {
        val search = openSearch()
        search.searchFor("happy")
        search.findViewById<View>(R.id.buttonBack).performClick()
        search.searchFor("cat")
        search.findViewById<View>(R.id.buttonBack).performClick()
        search.searchFor("dance", ownTags = true)
        search.findViewById<View>(R.id.buttonBack).performClick()
        waitFor("the tag search") { search.shown is SearchByTagFragment }
        // deleting a letter of a term keeps the field's clear button and the history hidden
        val field = search.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        field.setText("cats")
        // Deleting the range 3 to 4 removes the "s", which leaves "cat" in the field.
        field.text.delete(3, 4)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.clearButton).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.recentTitle).visibility)
        search.findViewById<View>(R.id.clearButton).performClick()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.recentTitle).visibility)
        fun recent(id: Int) = search.findViewById<LinearLayout>(id).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.listItem).text.toString() }
        }
        // Tenor terms and own-tag terms are listed apart, newest first, so "cat" comes before
        // "happy".
        assertEquals(listOf("cat", "happy"), recent(R.id.recentTagsTenor))
        assertEquals(listOf("dance"), recent(R.id.recentTagsReflect))
        val prefs = (RuntimeEnvironment.getApplication() as RefaceApp).prefs.prefs
        // The stored JSON array keeps the order of searching, oldest first, which is the reverse
        // of the list shown.
        assertEquals("[\"happy\",\"cat\"]", prefs.getString("tenor_search_history", null))
        // Child 1 is "happy", so tapping it runs that search again.
        search.findViewById<LinearLayout>(R.id.recentTagsTenor).getChildAt(1).performClick()
        waitFor("the results") { search.shown is TenorSearchResultsFragment }
        assertEquals("happy", search.findViewById<TextView>(R.id.tagName).text.toString())
    }

    @Test
    fun aTenorGifTheServerRefusesShowsItsErrorDialog() {
        val search = openSearch()
        val trending = search.shown as TenorTrendingFragment
        waitFor("trending") { trending.adapter.itemCount == 10 }
        // A trending result fetched straight through the app's Reface serves as a template to
        // copy.
        val served = (RuntimeEnvironment.getApplication() as RefaceApp).reface.tenorTrendingGifs("").blockingGet().results[0]
        // Copies the result with the mp4 URL of every media entry replaced by the given URL.
        fun withMp4(url: String) = served.copy(media = served.media.map { it.copy(mp4 = it.mp4.copy(url = url)) })
        // The two copies are appended after the ten shown, at positions 10 and 11: a GIF file
        // served as the mp4, and the 21 MiB video.
        trending.adapter.addData(listOf(withMp4("${server.url}/media/clip-a.gif"), withMp4("${server.url}/media/large.mp4")))
        for ((position, message) in listOf(10 to R.string.reface_error_unable_to_decode_video, 11 to R.string.reface_error_video_too_large)) {
            search.tapCell(position)
            waitFor("the dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(search.getString(message), dialog.findViewById<TextView>(android.R.id.message).text.toString())
            dialog.dismiss()
        }
        // Neither rejected tap starts an activity.
        assertEquals(null, shadowOf(search).nextStartedActivity)
    }
}
