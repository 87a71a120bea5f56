/*
 * Robolectric tests of adding a face by camera and by gallery, of uploading an outdated face
 * again, and of deleting a face that can't be uploaded. The PhotoCamera shadow takes over
 * Camera.open and takePicture: the picture callback gets the test's JPEG bytes from
 * PhotoCamera.photo, and the opening hook lets a test act while a camera opens. FaceTest draws
 * bitmaps with or without an oval face, drives NewImageActivity's camera and photo fragments, the
 * chooser and the crop screen, and then checks the stored face and the selected face id. Its own
 * settle advances the main looper's clock by 50 ms on each pass, so delayed posts run as well.
 */
package video.reface.apz.newimage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.ReplacementServer
import video.reface.apz.Host
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.awaitValue
import video.reface.apz.data.Face
import video.reface.apz.facechooser.FaceChooserDialog
import video.reface.apz.home.HomeActivity
import video.reface.apz.swap.DeleteFaceDialog

/** The shadow camera, handing the test's jpeg to the picture callback (Robolectric's hands over no bytes). */
@Implements(Camera::class)
class PhotoCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // The shutter and raw callbacks are never called; the JPEG callback gets the current photo
        // bytes and a null camera.
        jpeg?.onPictureTaken(photo, null)
    }

    companion object {
        /**
         * Set by capture() before the screen opens; empty until then.
         */
        var photo = ByteArray(0)
        /** Runs while a camera opens, before the app has it. */
        var opening: (Camera) -> Unit = {}

        @JvmStatic @Implementation(methodName = "open")
        fun openCamera(cameraId: Int): Camera = ShadowCamera.open(cameraId).also { opening(it) }
    }
}

/**
 * Adding a face by camera and by gallery through the replacement server (a face is a skin-toned
 * blob there), re-uploading an outdated face, and deleting one that can't be uploaded again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class FaceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            ReplacementServer.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication() as RefaceApp

    @Before
    fun setUp() {
        // the view models' factory keeps the first test's application (a new process would start afresh)
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        Host.installProviders()
        // With the permission granted, the camera screen can open the camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers camera 0 as front-facing, with orientation 270.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }

    /** A photo: a skin-toned face on a dark wall, or the wall alone. */
    private fun photo(face: Boolean): Bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(40, 50, 90))
        // The oval fills the box from (140,180) to (340,440), 200 × 260 pixels of the 480 × 640
        // photo.
        if (face) Canvas(this).drawOval(140f, 180f, 340f, 440f, Paint().apply { color = Color.rgb(224, 172, 140) })
    }

    private fun jpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    /** Runs the main looper (its clock too) while background work goes on, until [done] or 30 s. */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        // Each pass idles the main looper for 50 ms of its clock, then sleeps 20 ms so background
        // threads can move; after 30 s the final check fails with "timed out".
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    /**
     * Loads on the io scheduler and blocks the test thread for the result.
     */
    private fun stored(id: String): Face? = app.db.faceDao().load(id).subscribeOn(Schedulers.io()).blockingGet()

    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Opens the camera [screen] with no caller (as the skip-selfie dialog does), captures [photo], waits for the photo screen. */
    private fun capture(photo: Bitmap, screen: ActivityController<NewImageActivity> = Robolectric.buildActivity(NewImageActivity::class.java)): Activity {
        // Set before setup(), since the shadow hands over whatever bytes are set when the picture
        // is taken.
        PhotoCamera.photo = jpeg(photo)
        val activity = screen.setup().get()
        // Waits until the preview view exists and the CameraFragment reports cameraReady.
        settle { activity.findViewById<View>(R.id.cameraPreview) != null && (activity.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().firstOrNull()?.cameraReady == true) }
        activity.findViewById<View>(R.id.buttonCapture).performClick()
        // The photo screen counts as shown once an ImageFragment has a view.
        settle { activity.supportFragmentManager.fragments.any { it is ImageFragment && it.view != null } }
        return activity
    }

    @Test
    fun cameraPhotoBecomesTheSelectedFace() {
        val activity = capture(photo(face = true))
        settle { activity.findViewById<View>(R.id.buttonUse)?.visibility == View.VISIBLE }
        // the face's box: four guidelines and a corner of two bars at each
        assertEquals(8, activity.findViewById<ViewGroup>(R.id.bboxContainer).children.count { it !is Guideline })
        activity.findViewById<View>(R.id.buttonUse).performClick()
        settle { activity.isFinishing }

        val faceId = app.prefs.selectedFaceId
        // !! fails the test if no row was saved under the selected id.
        val face = stored(faceId)!!
        assertEquals(listOf("v1", "v2"), face.versions)
        assertTrue(File(Uri.parse(face.imageUrl).path!!).length() > 0)
        assertTrue(File(Uri.parse(face.originalImageUrl).path!!).length() > 0)
        // The next activity started is HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun photoWithoutAFaceShowsItsDialog() {
        val activity = capture(photo(face = false))
        settle { dialogMessage() != null }
        assertEquals(activity.getString(R.string.gallery_try_another_dialog_message), dialogMessage())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.buttonUse).visibility)
        // The selected face id stays empty.
        assertEquals("", app.prefs.selectedFaceId)
    }

    @Test
    fun photoScreenStaysWhenTheAppComesBack() {
        val screen = Robolectric.buildActivity(NewImageActivity::class.java)
        capture(photo(face = true), screen)
        // A full round trip to the background and back, with restart between stop and start.
        screen.pause().stop().restart().start().resume()
        assertTrue(screen.get().supportFragmentManager.findFragmentById(R.id.fragment_container) is ImageFragment)
    }

    @Test
    fun cameraOpenedWhileThePauseRunsIsReleased() {
        val computation = TestScheduler() // runs the open on this thread, when told
        // Every computation scheduler becomes this TestScheduler, so the camera opens only when
        // triggerActions runs.
        RxJavaPlugins.setComputationSchedulerHandler { computation }
        try {
            val screen = Robolectric.buildActivity(NewImageActivity::class.java).setup()
            val fragment = screen.get().supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
            var opened: Camera? = null
            // The hook keeps the opened camera and pauses the screen while the open is still in
            // progress.
            PhotoCamera.opening = { opened = it; screen.pause() }
            computation.triggerActions()
            assertNull(fragment.camera)
            // The fragment does not keep the camera, and the camera was released.
            assertTrue(shadowOf(opened).isReleased)
            PhotoCamera.opening = {}
            screen.resume()
            // After a resume with the hook cleared, the open runs again and the fragment keeps its
            // camera.
            computation.triggerActions()
            assertNotNull(fragment.camera)
        } finally {
            // Restored in finally, so a failed assertion leaves no handler or hook behind for
            // later tests.
            RxJavaPlugins.setComputationSchedulerHandler(null)
            PhotoCamera.opening = {}
        }
    }

    @Test
    fun galleryImageCroppedFromTheChooserBecomesTheSelectedFace() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FaceChooserDialog().show(host.supportFragmentManager, FaceChooserDialog.TAG)
        settle { host.supportFragmentManager.findFragmentByTag(FaceChooserDialog.TAG)?.view != null }
        host.supportFragmentManager.findFragmentByTag(FaceChooserDialog.TAG)!!.requireView().findViewById<View>(R.id.buttonGallery).performClick()
        // The chooser's gallery button starts a pick for a result from the host, with GET_CONTENT.
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(jpeg(photo(face = true))) }
        // Delivers RESULT_OK with the file's Uri, as a gallery app would.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The host next starts the crop screen for a result, and that intent is what the crop
        // activity is built from.
        val cropping = shadowOf(host).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropping.intent).setup().get()
        // Waits until the crop view's first child, an ImageView, has an image to show.
        settle { (crop.findViewById<ViewGroup>(R.id.cropImageView).getChildAt(0) as ImageView).drawable != null }
        crop.findViewById<View>(R.id.buttonConfirm).performClick()
        settle { crop.isFinishing }
        // Passes the crop screen's result code and data back to the host, which sets the selected
        // face.
        shadowOf(host).receiveResult(cropping.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val faceId = shadowOf(crop).resultIntent.getStringExtra("faceId")
        assertEquals(faceId, app.prefs.selectedFaceId)
        assertTrue(stored(faceId!!)!!.versions.contains("v2"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun faceThatCannotBeUploadedAgainIsDeletedAndHomeSaysSo() {
        app.db.faceDao().save(Face("gone", listOf("v1"), "gone-image", "", "", 1, 2)).subscribeOn(Schedulers.io()).blockingAwait()
        app.prefs.selectedFaceId = "gone"
        // no version the server knows and no original to upload again
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The delete dialog appears once home has dealt with the face.
        settle { home.supportFragmentManager.findFragmentByTag(DeleteFaceDialog.TAG) != null }
        assertNull(stored("gone"))
        assertEquals("", app.prefs.selectedFaceId)
    }

    @Test
    fun outdatedFaceIsUploadedAgain() {
        val original = File(app.filesDir, "old-face.jpg").apply { writeBytes(jpeg(photo(face = true))) }
        val old = Face("old-face", listOf("v1"), "old-image", "", Uri.fromFile(original).toString(), 1, 2)
        app.db.faceDao().save(old).subscribeOn(Schedulers.io()).blockingAwait()
        app.prefs.selectedFaceId = old.id

        // awaitValue blocks until the updater has uploaded the original again and emitted the new
        // face.
        val updated = app.faceVersionUpdater.checkVersionAndUploadFace(old.id).awaitValue()

        assertNotEquals(old.id, updated.id)
        assertTrue(updated.versions.contains("v2"))
        assertEquals(updated, stored(updated.id))
        assertNull(stored(old.id))
        assertEquals(updated.id, app.prefs.selectedFaceId)
        // The original photo file is removed once it has been uploaded again.
        assertFalse(original.exists())
    }
}
