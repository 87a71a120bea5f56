/*
 * Robolectric tests of the home screen against the replacement server: the modules it shows, one
 * row paging in its next pages, pull to refresh replacing the rows, and a row whose page request
 * fails. openHome installs the providers and writes is_first_app_run as false before it builds
 * HomeActivity. HomeUnreachableTest points the host at nothing for its whole class and checks that
 * the failed index brings up the retry dialog.
 */
package video.reface.apz.home

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import video.reface.apz.Host
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.settle
import video.reface.apz.home.category.CategoryModuleUI
import video.reface.apz.home.category.HomeModuleCategoryPaged
import video.reface.apz.home.category.HomeModuleCategoryPagedContent
import video.reface.apz.home.promo.PromoModuleUI

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            ReplacementServer.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication() as RefaceApp

    private fun openHome(): HomeActivity {
        Host.installProviders()
        // commit() writes synchronously, so the value is stored before the activity is built.
        app.prefs.prefs.edit().putBoolean("is_first_app_run", false).commit()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    @Test
    fun homeShowsTheServersModulesAndItsRowsPage() {
        val home = openHome()
        val adapter = home.findViewById<RecyclerView>(R.id.moduleRecycler).adapter as ModuleUIAdapter
        settle { adapter.itemCount > 0 }
        // Kept so the rows can be compared with those shown after the refresh.
        val modules = adapter.modules
        assertTrue(modules[0] is HeaderModuleUI)
        assertEquals(1, modules.count { it is PromoModuleUI })
        assertEquals(2, modules.count { it is CategoryModuleUI })
        // the server's Trending row has 10 gifs in pages of 4: the row loads the next pages as
        // its end comes into view
        val trending = app.categoryRepo[11]
        // 10 gifs in pages of 4 make three pages: 4 + 4 + 2.
        settle { trending.value!!.content!!.pagesLoaded == 3 }
        assertEquals(10, trending.value!!.content!!.gifs.size)
        // a pull to refresh rebuilds the rows from the first page while the old ones still observe
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle { !swipe.isRefreshing }
        // No category row after the refresh is one of the instances from the first load.
        assertTrue(adapter.modules.filterIsInstance<CategoryModuleUI>().none { it in modules })
    }

    @Test
    fun aRowWhosePageFailsMayAskAgain() {
        val home = openHome()
        // a row of a category the server no longer has: its page 2 answers 404
        val gone = HomeModuleCategoryPaged("category", 99, HomeModuleCategoryPagedContent(99, "Gone", 2, 1, listOf()))
        // Put into the repo's map so the row's page request finds this LiveData.
        app.categoryRepo.categories[99] = MutableLiveData(gone)
        val row = CategoryModuleUI(home, gone, RecyclerView.RecycledViewPool(), ScrollStateHolder(null))
        // Asks for the next page, the one that fails.
        row.onCloseToEnd()
        // loading must go back to false after the failure, which is what lets the row ask again;
        // settle fails if it does not within 10 s.
        settle(10) { !row.loading }
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeUnreachableTest {
    companion object {
        @BeforeClass @JvmStatic
        fun pointAtNothing() = Host.pointAtNothing()

        @AfterClass @JvmStatic
        fun pointBack() = Host.pointBack()
    }

    @Test
    fun aFailedIndexOffersToRetry() {
        val app = RuntimeEnvironment.getApplication() as RefaceApp
        Host.installProviders()
        app.prefs.prefs.edit().putBoolean("is_first_app_run", false).commit()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.dialog_try_again), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // The dialog must show the try-again button and the something-went-wrong message.
        assertEquals(app.getString(R.string.dialog_smth_went_wrong), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
