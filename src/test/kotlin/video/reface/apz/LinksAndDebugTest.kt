package video.reface.apz

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.server.ReplacementServer
import video.reface.apz.ProfileAndPromoTest.Companion.addFace
import video.reface.apz.billing.WeeklyPromoActivity
import video.reface.apz.data.Face
import video.reface.apz.debug.DebugSettingsActivity
import video.reface.apz.debug.faces.DebugFacesFragment
import video.reface.apz.deeplinks.DeepLinkingActivity
import video.reface.apz.home.HomeActivity
import video.reface.apz.profile.SettingsActivity

/** reface:// links, and the debug screen's faces tab reached from the settings. */
@RunWith(RobolectricTestRunner::class)
class LinksAndDebugTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() { ReplacementServer.start(renderSeconds = 0) }
    }

    private val app = RuntimeEnvironment.getApplication() as RefaceApp

    /**
     * Runs before every test, so statics left by an earlier application are cleared before any
     * screen is built.
     */
    @Before
    fun providers() = Host.installProviders()

    /**
     * Returns the class names of the activities the link started, oldest first.
     */
    private fun open(link: String): List<String> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The manifest's intent filter must send the link to DeepLinkingActivity before the test
        // builds that activity directly.
        assertEquals(DeepLinkingActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(DeepLinkingActivity::class.java, intent).setup().get()
        // The link activity only hands the link on and closes itself.
        assertTrue(activity.isFinishing)
        // the shadow hands back the latest start first
        return generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList().reversed()
    }

    @Test
    fun linksOpenTheirScreenOverHome() {
        // A weekly link stacks WeeklyPromoActivity on top of HomeActivity; an unknown host still
        // opens HomeActivity alone.
        assertEquals(listOf(HomeActivity::class.java.name, WeeklyPromoActivity::class.java.name), open("reface://weekly"))
        assertEquals(listOf(HomeActivity::class.java.name), open("reface://elsewhere"))
    }

    @Test
    fun debugFacesTabRemovesAndDeletesAFace() {
        val faceId = addFace(app)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.debugSettings).performClick()
        // The intent started by the settings button is fed into a real DebugSettingsActivity;
        // visible() attaches it so the RecyclerView lays out rows.
        val debug = Robolectric.buildActivity(DebugSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().visible().get()
        // Row 0 exists only after the face list has loaded and been laid out.
        settle { debug.findViewById<RecyclerView>(R.id.debugFacesList)?.findViewHolderForAdapterPosition(0) != null }
        val list = debug.findViewById<RecyclerView>(R.id.debugFacesList)
        // Reads the stored face on the io scheduler; the checks below expect null once the face is
        // deleted.
        val stored = { app.db.faceDao().load(faceId).subscribeOn(Schedulers.io()).blockingGet() }
        // Opens row 0's overflow popup, then fires the chosen item through the shadow's listener,
        // as a tap on that item would.
        fun menu(item: Int) {
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.debugItemFaceMore).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }

        // The face added above starts with versions; Remove empties them but keeps the row, and
        // Delete then drops the row.
        assertTrue(stored()!!.versions.isNotEmpty())
        menu(R.id.debugFaceMenuRemove)
        settle { stored()!!.versions.isEmpty() }
        menu(R.id.debugFaceMenuDelete)
        settle { stored() == null }
        // With no faces left, the list's empty view is shown.
        settle { debug.findViewById<View>(R.id.debugFacesListEmpty).visibility == View.VISIBLE }
    }
}

/** The debug screen's face removal with the server out of reach. */
@RunWith(RobolectricTestRunner::class)
class DebugRemoveOfflineTest {
    companion object {
        @BeforeClass @JvmStatic
        fun pointAtNothing() = Host.pointAtNothing()

        @AfterClass @JvmStatic
        fun pointBack() = Host.pointBack()
    }

    @Test
    fun aFailedRemovalIsReportedNotThrown() {
        Host.installProviders()
        val app = RuntimeEnvironment.getApplication() as RefaceApp
        val undelivered = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver to a subscriber are collected here rather than
        // crashing the test.
        RxJavaPlugins.setErrorHandler { undelivered += it }
        try {
            // The face is written straight to the database, since no server is reachable to upload
            // it.
            app.db.faceDao().save(Face("f1", listOf("v1"), "f1-image", "f1-url", "", 1, 2)).subscribeOn(Schedulers.io()).blockingAwait()
            val debug = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup().visible().get()
            settle { debug.findViewById<RecyclerView>(R.id.debugFacesList)?.findViewHolderForAdapterPosition(0) != null }
            debug.findViewById<RecyclerView>(R.id.debugFacesList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.debugItemFaceMore).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.debugFaceMenuRemove))
            // Stops at whichever comes first: an undelivered error or a log line under the
            // fragment's tag. The assertion then requires that it was the log line.
            settle { undelivered.isNotEmpty() || ShadowLog.getLogsForTag(DebugFacesFragment::class.java.simpleName).isNotEmpty() }
            assertEquals(emptyList<Throwable>(), undelivered)
        } finally {
            // Puts back the default handler so later tests are not affected.
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
