/*
 * Runs the own-GIF screens against the replacement server, with providers reinstalled before each
 * test. letsGo is shared by both swap tests. It waits until the prepare screen has mapped a person
 * to the selected face, taps "Let's go", builds the swap screen that starts, and waits for that
 * screen's result. The upload tests enter the flow at the point right after native decoding, by
 * setting the view model's live values or calling GifValidConsumer directly. The last tests check
 * that the screens close when opened without their GIF, and that a user without the purchase is
 * sent to BuyActivity.
 */
package video.reface.apz.addgif

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import video.reface.apz.Host
import video.reface.apz.ProfileAndPromoTest.Companion.addFace
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.awaitValue
import video.reface.apz.billing.BuyActivity
import video.reface.apz.search.SearchActivity
import video.reface.apz.settle
import video.reface.apz.util.LiveResult

/**
 * Own GIFs against the replacement server: a Tenor GIF from search swapped and saved, the duration
 * rule's refusal, and the paywall for users without the bro purchase.
 */
@RunWith(RobolectricTestRunner::class)
class GifTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            ReplacementServer.start()
        }
    }

    /**
     * A getter, so every access reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RefaceApp

    @Before
    fun host() = Host.installProviders()

    /** "Let's go" once the selected face is in: the swap screen it starts, run to its result. */
    private fun <T : Activity> letsGo(prepare: UserGifPrepareActivity, faceId: String, swapScreen: Class<T>): T {
        // The button can only go ahead once some entry of swapMap holds exactly the selected face
        // id.
        settle { prepare.swapMap.values.any { it.contentEquals(arrayOf(faceId)) } }
        prepare.findViewById<View>(R.id.buttonLetsGo).performClick()
        // The click starts the swap screen; its intent is replayed into a real activity, which
        // must be the expected class.
        val swapIntent = shadowOf(prepare).nextStartedActivity
        assertEquals(swapScreen.name, swapIntent.component!!.className)
        val swap = Robolectric.buildActivity(swapScreen, swapIntent).setup().get()
        settle { swap.findViewById<View>(R.id.successElements).visibility == View.VISIBLE }
        // Each test starts with a count of 0, so one successful swap makes it 1.
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
        return swap
    }

    @Test
    fun tenorGifPickedInSearchIsSwappedAndSaved() {
        val faceId = addFace(app)
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val grid = search.findViewById<RecyclerView>(R.id.trendingGifs)
        // The first trending GIF exists only once the search grid has loaded.
        settle { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The start happens a looper turn after the click, so the test waits for it.
        settle { shadowOf(search).peekNextStartedActivity() != null }
        val prepareIntent = shadowOf(search).nextStartedActivity
        assertEquals(UserGifPrepareActivity::class.java.name, prepareIntent.component!!.className)

        val prepare = Robolectric.buildActivity(UserGifPrepareActivity::class.java, prepareIntent).setup().get()
        // A Tenor GIF shows tenor.com as its author.
        assertEquals("tenor.com", prepare.findViewById<TextView>(R.id.usernameText).text.toString())
        val swap = letsGo(prepare, faceId, TenorGifSwapActivity::class.java)
        swap.findViewById<View>(R.id.buttonSave).performClick()
        val saved = swap.findViewById<TextView>(R.id.notificationText)
        // The notification text confirms that the save finished.
        settle { saved.text.toString() == "Saved to your gallery" }
        // the mp4 into the gallery's videos, then the GIF made from it into its images
        assertEquals(listOf("content://media/external_primary/video/media", "content://media/external_primary/images/media"),
            shadowOf(app.contentResolver).insertStatements.map { it.uri.toString() })
    }

    @Test
    fun userGifConvertedToMp4IsUploadedPreparedAndSwapped() {
        val faceId = addFace(app)
        val upload = Robolectric.buildActivity(UploadGifActivity::class.java).setup().get()
        // GifGalleryViewModel.uploadGif from the transcoder's output on (its decoder is native):
        // the mp4 goes to the server and the upload is published as the view model does
        val video = app.reface.addVideo(java.io.File("stubs/server/data/clip-a.mp4").readBytes()).awaitValue()
        // Setting the live value is what opens the prepare screen, as the next line checks.
        upload.viewModel.uploaded.value = LiveResult.Success(UserGif(video.id, "content://media/external/images/media/7", 320, 240, video.persons, false, null))
        val prepareIntent = shadowOf(upload).nextStartedActivity
        assertEquals(UserGifPrepareActivity::class.java.name, prepareIntent.component!!.className)

        val prepare = Robolectric.buildActivity(UserGifPrepareActivity::class.java, prepareIntent).setup().get()
        letsGo(prepare, faceId, UserGifSwapActivity::class.java)
    }

    @Test
    fun userGifLongerThanTheLimitIsRefusedWithItsMessage() {
        val activity = Robolectric.buildActivity(UploadGifActivity::class.java).setup().get()
        // A tap in the gallery has GifDurationCallable decode the GIF through Fresco, whose native
        // libraries cannot load here: the flow is entered with its verdict for a GIF over the limit.
        GifValidConsumer(activity.viewModel, Uri.parse("content://media/external/images/media/7")).accept(false)
        // The refusal dialog is posted to the looper, and idling shows it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Please choose a GIF of 10 seconds or less.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A refused GIF leaves nothing published as uploaded.
        assertNull(activity.viewModel.uploaded.value)
    }

    @Test
    fun gifScreensOpenedWithoutTheirGifCloseAndAreDestroyed() {
        for (screen in listOf<Class<out Activity>>(UserGifPrepareActivity::class.java, UserGifSwapActivity::class.java)) {
            // create() alone is enough: without their GIF these screens finish inside onCreate.
            val controller = Robolectric.buildActivity(screen).create()
            assertTrue(controller.get().isFinishing)
            // Destroying the half-started screen must not throw.
            controller.destroy()
        }
    }

    @Test
    fun userWithoutTheBroPurchaseSeesThePaywall() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<View>(R.id.iconAddGif).performClick()
        val intent = shadowOf(search).nextStartedActivity
        val activity = Robolectric.buildActivity(UploadGifActivity::class.java, intent).setup().get()
        // Idles so the fragment transaction that picks the container's content is committed.
        shadowOf(Looper.getMainLooper()).idle()
        // Without the purchase, the container holds the paywall fragment and the gallery stays
        // hidden.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.uploadGifContainer) is BuyToUploadGifFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.galleryGroup).visibility)
        activity.findViewById<View>(R.id.buttonBuy).performClick()
        val buy = shadowOf(activity).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, buy.component!!.className)
        // The paywall tells BuyActivity it was opened from add_gif.
        assertEquals("add_gif", buy.getStringExtra("previous_screen"))
    }
}
