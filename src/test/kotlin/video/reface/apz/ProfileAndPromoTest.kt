/*
 * Runs promo, profile and onboarding screens against the replacement server with renders taking
 * zero seconds. addFace is shared with other test classes. It builds a face the way the camera
 * screen does, with the same view-model steps in the same order. Most tests use that face before
 * opening a screen. The promo test follows the swap to its saved video, the share dialog and the
 * rating prompt. The other tests cover deleting faces, starring a GIF so it shows in the profile's
 * favourites, and finishing onboarding by skipping the selfie.
 */
package video.reface.apz

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.codemybrainsout.ratingdialog.RatingDialog
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.*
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
import video.reface.apz.data.Face
import video.reface.apz.home.HomeActivity
import video.reface.apz.newimage.NewImageViewModel
import video.reface.apz.onboarding.*
import video.reface.apz.profile.*
import video.reface.apz.promo.PromoActivity
import video.reface.apz.reface.HomeModuleCategory
import video.reface.apz.reface.HomeModulePromo
import video.reface.apz.share.PromoShareDialog
import video.reface.apz.swap.StarViewModel
import video.reface.apz.swap.SwapPrepareActivity
import video.reface.apz.util.LiveResult
import video.reface.apz.util.videoDir

/** Promo swap, faces and favourites in the profile, onboarding; against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndPromoTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() { ReplacementServer.start(renderSeconds = 0) }

        /** Uploads and stores a face the way the camera screen's "use" does (a skin-toned disc at x = cx), and selects it. */
        fun addFace(app: RefaceApp, cx: Int = 100): String {
            // Draws a 200x200 image with a disc of radius 50 (because 50² = 2500) centred at (cx,
            // 100), so different cx values give different images.
            val img = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until 200) for (x in 0 until 200)
                img.setRGB(x, y, if ((x - cx) * (x - cx) + (y - 100) * (y - 100) <= 2500) 0xE0AC8C else 0x2E5090)
            // The steps below must run in order, because saveFaceMapper reads the faceData that
            // createFaceSuccess stores on the model.
            val model = NewImageViewModel(app)
            model.imageUrl = File.createTempFile("selfie", ".jpg").also { ImageIO.write(img, "jpg", it) }.absolutePath
            NewImageViewModel.createFaceSuccess(model).accept(app.reface.addImage(File(model.imageUrl!!)).awaitValue())
            // Saves the face's source bitmap on io, then maps it to the stored face.
            val face = Single.fromCallable<Bitmap>(NewImageViewModel.saveFaceSource(model)).subscribeOn(Schedulers.io())
                .flatMap(NewImageViewModel.saveFaceMapper(model, model.faceData!!)).blockingGet()
            // Selecting the face makes later swaps use it.
            app.prefs.selectedFaceId = face.id
            return face.id
        }

    }

    private val app = RuntimeEnvironment.getApplication() as RefaceApp

    @Before
    fun providers() = Host.installProviders()

    @Test
    fun promoSwapShowsItsResultVideoWhichSavesAndOffersTheRating() {
        addFace(app)
        // The index holds exactly one promo module, and its content supplies the extras below.
        val promo = app.reface.index().blockingGet().filterIsInstance<HomeModulePromo>().single().content!!
        val intent = Intent(app, PromoActivity::class.java)
            .putExtra("video.reface.apz.PROMO_ID", promo.id).putExtra("video.reface.apz.PROMO_TITLE", promo.title)
            .putExtra("video.reface.apz.VIDEO_ID", promo.video_id).putExtra("video.reface.apz.UGC_AUTHOR", promo.author)
            .putExtra("SHOW_ADS", false)
        val activity = Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
        // successElements becomes visible once the swap result is in.
        settle { activity.findViewById<View>(R.id.successElements).visibility == View.VISIBLE }
        val uri = (activity.model.promoResult.value as LiveResult.Success).value
        assertEquals(uri.toString(), shadowOf(activity.findViewById<VideoView>(R.id.video)).videoURIString)
        // The result is saved as reface.mp4 in the app's video directory and must match the
        // server's clip-b.mp4 byte for byte.
        assertArrayEquals(File("stubs/server/data/clip-b.mp4").readBytes(), File(app.videoDir(), "reface.mp4").readBytes())
        assertEquals("@reface", activity.findViewById<TextView>(R.id.usernameText).text.toString())
        // One successful promo swap raises the counter from 0 to 1.
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
        // saved to the gallery, the share dialog opens; closing it after the first save offers the rating
        activity.findViewById<View>(R.id.buttonPromoSave).performClick()
        settle { activity.supportFragmentManager.findFragmentByTag(PromoShareDialog.TAG) != null }
        // The save raises promo_saved_count to 1 before the share dialog is checked.
        assertEquals(1, app.prefs.prefs.getInt("promo_saved_count", 0))
        (activity.supportFragmentManager.findFragmentByTag(PromoShareDialog.TAG) as PromoShareDialog)
            .requireView().findViewById<View>(R.id.buttonClose).performClick()
        // Closing the dialog after the first save leaves a RatingDialog showing.
        assertTrue(ShadowDialog.getLatestDialog().let { it is RatingDialog && it.isShowing })
    }

    @Test
    fun deletingFacesRemovesThemFromTheGridAndStorage() {
        // Two discs at different x positions give two separate faces; the second one ends up
        // selected.
        val first = addFace(app, 70)
        val second = addFace(app, 130)
        val activity = Robolectric.buildActivity(EditFacesActivity::class.java).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gridView)
        settle { grid.adapter?.count == 2 }
        // The test does not rely on grid order; it looks for the row that holds the second face.
        val row = (0 until 2).first { (grid.adapter.getItem(it) as Face).id == second }
        grid.adapter.getView(row, null, grid).findViewById<View>(R.id.buttonDelete).performClick()
        confirm()
        settle { grid.adapter.count == 1 }
        assertFalse(app.faceStorage.dir(second).exists())
        assertEquals(listOf(first), app.db.faceDao().loadAll().subscribeOn(Schedulers.io()).blockingGet().map { it.id })
        // Deleting the selected face moves the selection to the face that remains.
        assertEquals(first, app.prefs.selectedFaceId)
        activity.findViewById<View>(R.id.buttonDeleteAll).performClick()
        confirm()
        settle { grid.adapter.count == 0 }
        assertFalse(app.faceStorage.dir(first).exists())
        // Once every face is deleted, the selected id becomes the empty string.
        assertEquals("", app.prefs.selectedFaceId)
    }

    /**
     * Idles the looper first so the confirmation dialog is showing before its positive button is
     * pressed.
     */
    private fun confirm() {
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aGifStarredOnThePrepareScreenShowsInTheProfile() {
        // Uses the first GIF of the first category module in the index.
        val gif = app.reface.index().blockingGet().filterIsInstance<HomeModuleCategory>().first().content!!.gifs.first()
        val prepare = Robolectric.buildActivity(SwapPrepareActivity::class.java,
            Intent(app, SwapPrepareActivity::class.java).putExtra("video.reface.apz.GIF", gif)).setup().get()
        // The star state comes from the activity's StarViewModel; the next wait holds until it
        // reads as not starred.
        val star = ViewModelProvider(prepare)[StarViewModel::class.java].star
        settle { star.value == false }
        prepare.findViewById<View>(R.id.buttonStar).performClick()
        settle { star.value == true }
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val favorites = profile.supportFragmentManager.findFragmentById(R.id.favoritesFragment) as FavoritesFragment
        // The favourites list must hold exactly the starred GIF.
        settle { favorites.adapter.gifs.map { it.id } == listOf(gif.id) }
        assertEquals(View.GONE, profile.findViewById<Group>(R.id.noFavorites).visibility)
    }

    @Test
    fun onboardingShowsOnceAndSkippingTheSelfieEndsIt() {
        // On a fresh install, Home starts onboarding.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val onboardingIntent = shadowOf(home).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        onboarding.findViewById<View>(R.id.buttonGetStarted).performClick()
        // The tutorial is started for a result, which is passed back to onboarding below.
        val tutorialIntent = shadowOf(onboarding).nextStartedActivityForResult.intent
        val tutorial = Robolectric.buildActivity(SelfieTutorialActivity::class.java, tutorialIntent).setup().get()
        tutorial.findViewById<View>(R.id.btnSkip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (tutorial.supportFragmentManager.findFragmentByTag(SkipSelfieDialog.TAG) as SkipSelfieDialog)
            .requireView().findViewById<View>(R.id.buttonSkip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tutorial.isFinishing)
        // Passes the tutorial's result code back to onboarding, which then finishes.
        shadowOf(onboarding).receiveResult(tutorialIntent, shadowOf(tutorial).resultCode, null)
        assertTrue(onboarding.isFinishing)
        assertFalse(app.prefs.shouldShowOnboarding)
        // the next home does not start it again
        shadowOf(app).clearNextStartedActivities()
        // Only created, not resumed, which is enough to show that onboarding is not started again.
        val again = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
