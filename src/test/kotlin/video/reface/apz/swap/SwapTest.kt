/*
 * Runs the swap screens under Robolectric against a ReplacementServer shared by the class,
 * allowing one free swap and one-second renders. Helpers add a face the server finds to the app's
 * face storage and database, open SwapPrepareActivity with a category GIF's extras, press Let's go
 * and build SwapActivity from the intent it started, then wait for the mp4, GIF and story results.
 * The tests cover the whole swap, saving into a test MediaStore provider and sharing, the
 * free-swap limit and its ad, a face removed on the server, a failed attestation, starring and
 * reporting, and the blocker shown when ads start. The waits go through the shared settle helper,
 * each with its own condition.
 */
package video.reface.apz.swap

import android.content.*
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.view.*
import android.widget.*
import androidx.fragment.app.*
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.safetynet.SafetyNet
import io.reactivex.schedulers.Schedulers
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.util.DataSource
import stubs.server.ReplacementServer
import video.reface.apz.*
import video.reface.apz.data.Face
import video.reface.apz.facechooser.FaceChooserDialog
import video.reface.apz.facechooser.FaceVersionUpdater.FacesRemovedException
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.reface.HomeModuleCategory
import video.reface.apz.reface.SafetyNetNegativeException
import video.reface.apz.share.ShareDialog
import video.reface.apz.ugc.*
import video.reface.apz.util.LiveResult
import video.reface.apz.util.videoDir
import video.reface.apz.settle

/**
 * A swap as the README's start runs it (a category GIF opens SwapPrepareActivity, a face is chosen,
 * Let's go opens SwapActivity, which swaps against the replacement server and shows the result),
 * save and share, then the swap's limits, errors and rules.
 */
@RunWith(RobolectricTestRunner::class)
class SwapTest {
    companion object {
        private lateinit var server: ReplacementServer

        /** One free swap per install (each test is a new install). */
        @BeforeClass @JvmStatic
        fun startServer() { server = ReplacementServer.start(freeSwaps = 1, renderSeconds = 1) }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Looked up on each access, so it always gives the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RefaceApp

    @Before
    fun host() = Host.installProviders()

    /** Runs the main looper until done() holds. */
    private inline fun <reified T : Fragment> FragmentActivity.shown(): T {
        // Waits until a fragment of type T exists with its view created; reified T lets the lookup
        // below find and cast it.
        settle { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /** A face the server knows (a skin-toned disc), stored as the face screens store one. */
    private fun addFace(): Face {
        val img = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 200) for (x in 0 until 200)
            // The same disc as in RefaceTest: centre (100, 100) and radius 50, since 50² = 2500.
            img.setRGB(x, y, if ((x - 100) * (x - 100) + (y - 100) * (y - 100) <= 2500) 0xE0AC8C else 0x2E5090)
        val photo = File(app.cacheDir, "photo.jpg").also { ImageIO.write(img, "jpg", it) }
        // The server must find exactly one face in the photo.
        val found = app.reface.addImage(photo).awaitValue().faces.values.single()
        // The face is stored with the photo's path and a blank 50 by 50 bitmap as its preview.
        val stored = app.faceStorage.add(found.id, photo.path, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))
        val face = Face(found.id, found.face_versions, found.parrent_id, stored.preview.toString(), stored.image.toString(), 1, 1)
        // subscribeOn(io) with blockingAwait keeps the test waiting until the row is saved.
        app.db.faceDao().save(face).subscribeOn(Schedulers.io()).blockingAwait()
        return face
    }

    /** SwapPrepareActivity with the extras a category GIF tap writes (CategoryModuleUI.onGifClick). */
    private fun openPrepare(): SwapPrepareActivity {
        val category = app.reface.index().blockingGet().filterIsInstance<HomeModuleCategory>().first().content!!
        val intent = Intent(app, SwapPrepareActivity::class.java).putExtra("source", "doublicat")
            .putExtra("video.reface.apz.GIF", category.gifs.first { it.persons.size == 1 })
            .putExtra("category_title", category.title).putExtra("category_id", category.id)
        return Robolectric.buildActivity(SwapPrepareActivity::class.java, intent).setup().get()
    }

    /** Let's go tapped once a face is in: the SwapActivity it starts, opened. */
    private fun letsGo(prepare: SwapPrepareActivity = openPrepare()): SwapActivity {
        val letsGo = prepare.findViewById<View>(R.id.buttonLetsGo)
        // Let's go stays disabled until a face is in, so the tap waits until the button is
        // enabled.
        settle { letsGo.isEnabled }
        letsGo.performClick()
        val intent = shadowOf(prepare).nextStartedActivity
        // The started intent is checked to target SwapActivity before that activity is built from
        // it.
        assertEquals(SwapActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SwapActivity::class.java, intent).setup().get()
    }

    /** The swap run to its story; the retriever told what a device reads from the mp4 (Robolectric's reads nothing). */
    private fun result(swap: SwapActivity) {
        // The width and height are registered for reface.mp4 in the video folder, using the GIF's
        // own size.
        val source = DataSource.toDataSource(File(app.videoDir(), "reface.mp4").path)
        addMetadata(source, METADATA_KEY_VIDEO_WIDTH, swap.gif.width.toString())
        addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, swap.gif.height.toString())
        val results = with(swap.model) { listOf(swapMp4, swapGif, swapStory) }
        // Waits until each of the three results is a Success or a Failure; the assert below then
        // requires all three to be Success and prints the failures' exceptions otherwise.
        settle(180, { results.map { (it.value as? LiveResult.Failure)?.exception ?: it.value } }) {
            results.all { it.value is LiveResult.Success || it.value is LiveResult.Failure }
        }
        assertTrue(results.map { (it.value as? LiveResult.Failure)?.exception }.toString(), results.all { it.value is LiveResult.Success })
    }

    @Test
    fun swapFromACategoryGifEndsWithTheMp4GifAndStoryAndShowsTheResult() {
        val face = addFace()
        val prepare = openPrepare()
        settle { prepare.model.face.value != null }
        // No face has been chosen for the person yet, so Let's go is still off.
        assertFalse(prepare.findViewById<View>(R.id.buttonLetsGo).isEnabled)
        // the person's face opens the chooser, where the saved face is picked
        val person = prepare.gif.persons[0].person_id
        // The person's preview is found by its tag, which is the person id.
        prepare.findViewById<ViewGroup>(R.id.facesPreviewContainer).findViewWithTag<View>(person).findViewById<View>(R.id.face).performClick()
        val chooser = prepare.shown<FaceChooserDialog>()
        settle { chooser.requireView().findViewWithTag<View>(face.id) != null }
        chooser.requireView().findViewWithTag<View>(face.id).findViewById<View>(R.id.face).performClick()
        // The pick is stored as selectedFaceId, and that is what Let's go waits for.
        settle { app.prefs.selectedFaceId == face.id }
        val swap = letsGo(prepare)
        // The person must map to the chosen face and nothing else.
        assertEquals(listOf(face.id), swap.personsFacesMap.getValue(person).toList())
        assertFalse(swap.intent.getBooleanExtra("SHOW_ADS", true))

        result(swap)
        assertEquals(View.VISIBLE, swap.findViewById<View>(R.id.successElements).visibility)
        assertEquals(View.GONE, swap.findViewById<View>(R.id.progress).visibility)
        val played = shadowOf(swap.findViewById<VideoView>(R.id.videoView)).videoURIString
        assertEquals((swap.model.swapMp4.value as LiveResult.Success).value.toString(), played)
        // The finished swap is counted once.
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
        // the three files side by side in the video folder: a GIF, and a 1:2 story of at least 10 s
        val dir = app.videoDir()
        assertEquals(setOf("reface.mp4", "reface.gif", "reface-story.mp4"), dir.list()!!.toSet())
        assertEquals("GIF8", String(File(dir, "reface.gif").readBytes().copyOf(4)))
        // ffprobe prints the first video stream's width and height, then the duration, as CSV; the
        // lines are split and parsed into [width, height, duration]. It has to be on the PATH.
        val story = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=width,height:format=duration", "-of", "csv=p=0", File(dir, "reface-story.mp4").path).start()
            .inputStream.bufferedReader().readLines().flatMap { it.split(',') }.map { it.toFloat() }
        // The height must be exactly twice the width; for example, 540 wide means 1080 high.
        assertEquals(story[0] * 2, story[1], 0f)
        // 9.9 s leaves room for rounding in a 10 s story.
        assertTrue("$story", story[2] >= 9.9f)
    }

    /** The device's MediaStore, which Robolectric lacks: its rows, each item's bytes in a file. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * Maps each row's Uri to its values, in insertion order.
         */
        val rows = LinkedHashMap<Uri, ContentValues>()
        override fun onCreate() = true
        /**
         * The new row's Uri ends in the row count plus one, counted across all collections, so a
         * first insert gets …/1 and a second, even into another collection, gets …/2.
         * ContentValues(values) stores a copy.
         */
        override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "${rows.size + 1}").also { rows[it] = ContentValues(values) }
        /**
         * putAll returns Unit, which is non-null exactly when the row exists, so this returns 1
         * for a merged row and 0 for an unknown Uri.
         */
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = if (rows[uri]?.putAll(values) == null) 0 else 1
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = if (rows.remove(uri) == null) 0 else 1
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = rows[uri]?.getAsString(MediaColumns.MIME_TYPE)
        /**
         * Opens the cache file that belongs to the Uri, in the mode the caller asks for.
         */
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        /**
         * Slashes in the Uri path become dashes, so each Uri gets its own flat file name under
         * "media" in the cache directory.
         */
        fun file(uri: Uri) = File(context!!.cacheDir, "media" + uri.path!!.replace('/', '-'))
    }

    @Test
    fun saveWritesTheMp4AndGifToMediaStoreAndInstagramGetsTheStory() {
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore calls reach this
        // provider.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        app.prefs.selectedFaceId = addFace().id
        val swap = letsGo()
        result(swap)
        swap.findViewById<View>(R.id.buttonSave).performClick()
        settle { swap.findViewById<TextView>(R.id.notificationText).text == swap.getString(R.string.swap_saved) }
        // The saved rows are keyed by MIME type, which expects one row of each type.
        val saved = media.rows.entries.associateBy { it.value.getAsString(MediaColumns.MIME_TYPE) }
        assertEquals(setOf("video/mp4", "image/gif"), saved.keys)
        for ((type, folder, file) in listOf(Triple("video/mp4", "Movies/Reface", "reface.mp4"), Triple("image/gif", "Pictures/Reface", "reface.gif"))) {
            val row = saved.getValue(type)
            assertEquals(folder, row.value.getAsString(MediaColumns.RELATIVE_PATH))
            // IS_PENDING 0 shows that each item was finished and released after it was written.
            assertEquals(0, row.value.getAsInteger(MediaColumns.IS_PENDING))
            // The bytes written through openFile must equal the files in the video folder.
            assertArrayEquals(File(app.videoDir(), file).readBytes(), media.file(row.key).readBytes())
        }
        swap.findViewById<View>(R.id.buttonShare).performClick()
        swap.shown<ShareDialog>().requireView().findViewById<View>(R.id.igStory).performClick()
        var sent: Intent? = null
        // Keeps polling until an activity has been started, then takes that intent.
        settle { shadowOf(swap).nextStartedActivity.also { sent = it } != null }
        assertEquals("com.instagram.share.ADD_TO_STORY", sent!!.action)
        // The story URI from the model is passed as the share intent's data.
        assertEquals((swap.model.swapStory.value as LiveResult.Success).value, sent!!.data)
    }

    @Test
    fun runningOutOfFreeSwapsShowsTheLimitDialogAndARewardedAdPaysForTheSwap() {
        val face = addFace()
        app.prefs.selectedFaceId = face.id
        val prepare = openPrepare()
        // the install's one free swap, used
        val person = prepare.gif.persons[0].person_id
        // The install's one free swap is spent straight through the API before Let's go.
        app.reface.swapVideo(prepare.gif.video_id, mapOf(person to arrayOf(face.id)), false, false, "").awaitValue()
        val swap = letsGo(prepare)
        val limit = swap.shown<FreeSwapsLimitDialog>()
        // The swap fails with the limit, and the limit dialog is shown.
        assertTrue((swap.model.swapMp4.value as LiveResult.Failure).exception is FreeSwapsLimitException)
        // The next-time argument must be a timestamp in milliseconds that lies in the future.
        assertTrue(limit.requireArguments().getLong("next-time") > System.currentTimeMillis())
        limit.requireView().findViewById<View>(R.id.buttonWatchAd).performClick()
        // The ad button finishes this SwapActivity and starts a new one.
        settle { swap.isFinishing }
        val again = shadowOf(swap).nextStartedActivity
        // The new intent carries a non-empty ad token, and result() then requires that swap to
        // complete.
        assertTrue(again.getStringExtra("adtoken")!!.isNotEmpty())
        assertFalse(again.getBooleanExtra("SHOW_ADS", true))
        result(Robolectric.buildActivity(SwapActivity::class.java, again).setup().get())
    }

    @Test
    fun aFaceGoneFromTheServerWithNoOriginalIsDeletedAndTheUserTold() {
        val face = addFace()
        // as the debug screen's face menu does: removed on the server, its original cleared
        with(app.reface.api) { http.post("$base1/remove-face", null, gson.toJson(mapOf("face_id" to face.id))).blockingGet() }
        // The local row is saved again with an empty originalImageUrl.
        app.db.faceDao().save(face.copy(originalImageUrl = "")).subscribeOn(Schedulers.io()).blockingAwait()
        app.prefs.selectedFaceId = face.id
        val swap = letsGo()
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue((swap.model.swapMp4.value as LiveResult.Failure).exception is FacesRemovedException)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(swap.getString(R.string.reface_error_dialog_face_was_removed_text), message)
        // The face is gone from the database, and the selection is cleared.
        assertTrue(app.db.faceDao().loadAll().subscribeOn(Schedulers.io()).blockingGet().none { it.id == face.id })
        assertEquals("", app.prefs.selectedFaceId)
    }

    @Test
    fun aDeviceThatFailsAttestationGetsTheSafetyNetDialog() {
        app.prefs.selectedFaceId = addFace().id
        val prepare = openPrepare()
        settle { prepare.findViewById<View>(R.id.buttonLetsGo).isEnabled }
        // The switch is set only after Let's go is enabled and is reset in finally, so other tests
        // still pass attestation.
        SafetyNet.deviceIntegrity = false
        try {
            val swap = letsGo(prepare)
            settle { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue((swap.model.swapMp4.value as LiveResult.Failure).exception is SafetyNetNegativeException)
            val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
            assertEquals(swap.getString(R.string.dialog_safetynet_message), message)
        } finally {
            SafetyNet.deviceIntegrity = true
        }
    }

    @Test
    fun thePrepareScreenStarsTheGifAndReportsIt() {
        val prepare = openPrepare()
        val notice = prepare.findViewById<TextView>(R.id.notificationText)
        // Waits until StarViewModel reports that the GIF is not starred yet.
        settle { ViewModelProvider(prepare).get(StarViewModel::class.java).star.value == false }
        prepare.findViewById<View>(R.id.buttonStar).performClick()
        settle { notice.text == prepare.getString(R.string.swap_starred) }
        // The star table then lists exactly this GIF.
        assertEquals(listOf(prepare.gif.id), app.db.starDao().watchAll().subscribeOn(Schedulers.io()).blockingFirst().map { it.id })
        prepare.findViewById<View>(R.id.threeDotsIcon).performClick()
        // The three dots open the warning dialog, its Report button opens the report dialog, and
        // the first reason sends the report.
        prepare.shown<UgcTestWarningDialog>().requireView().findViewById<View>(R.id.buttonReport).performClick()
        prepare.shown<UgcReportDialog>().requireView().findViewById<ViewGroup>(R.id.reportButtonsContainer).getChildAt(0).performClick()
        settle { notice.text == prepare.getString(R.string.ugc_reported_text) }
    }

    @Test
    fun theBlockerShowsOnceAtTheSwapWhereAdsStart() {
        app.prefs.selectedFaceId = addFace().id
        // The swap count is set to the ads-free count, so this Let's go is the first one with ads.
        app.prefs.promoAndGifSwapsCount = app.config.adsFreeRefacesCount.toInt()
        val prepare = openPrepare()
        val letsGo = prepare.findViewById<View>(R.id.buttonLetsGo)
        settle { letsGo.isEnabled }
        letsGo.performClick()
        val blocker = prepare.shown<BlockerDialog>()
        // While the blocker is showing, no activity has been started.
        assertNull(shadowOf(prepare).nextStartedActivity)
        assertTrue(app.prefs.blockerDialogShown)
        // its ad button goes on to the swap with ads
        blocker.requireView().findViewById<View>(R.id.buttonAd).performClick()
        assertTrue(shadowOf(prepare).nextStartedActivity.getBooleanExtra("SHOW_ADS", false))
        // shown once: the next Let's go goes straight to the swap with ads
        settle { prepare.supportFragmentManager.findFragmentByTag(BlockerDialog.TAG) == null }
        letsGo.performClick()
        // Runs the posted work, so a blocker would already have been added if one were going to
        // show.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(prepare.supportFragmentManager.findFragmentByTag(BlockerDialog.TAG))
        // The second Let's go goes straight to the swap, with SHOW_ADS set.
        assertTrue(shadowOf(prepare).nextStartedActivity.getBooleanExtra("SHOW_ADS", false))
    }
}
