/*
 * Screen that takes a new face photo. Once camera permission is granted it shows CameraFragment,
 * then passes the captured Uri to ImageFragment for confirmation. The confirmed face id is either
 * returned to a calling activity or stored as the selected face before HomeActivity opens.
 * Fragments report back through the two Listener interfaces, and every swap goes through switchUI
 * into one container. The permission request runs on every start, and its subscription is cleared
 * on stop.
 */
package video.reface.apz.newimage

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import com.bubalex88.dialog.dlg
import com.facebook.drawee.backends.pipeline.Fresco
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.data.Face
import video.reface.apz.home.HomeActivity

class NewImageActivity : BaseActivity(), CameraFragment.Listener, ImageFragment.Listener {

    private val subs = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_image)
        dlg.Show(this)
        // Drop every decoded bitmap from Fresco's memory cache
        Fresco.getImagePipeline().bitmapMemoryCache.removeAll { true }
        // A garbage collection is then requested to free the memory the cache held, before onStart
        // opens the camera.
        System.gc()
    }

    override fun onStart() {
        super.onStart()
        // Permission is requested on each onStart, so returning from system settings after
        // granting it brings up the camera.
        val disposable = RxPermissions(this).request(Manifest.permission.CAMERA).subscribe({ allowed ->
            if (allowed) {
                // A screen coming back keeps the fragment it shows (the camera or the taken photo).
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) switchUI(CameraFragment())
            } else {
                breadcrumb(javaClass.simpleName, "camera permission denied")
                // Tapping outside cannot dismiss the dialog: the user either opens this app's
                // settings page or leaves the screen.
                AlertDialog.Builder(this)
                        .setTitle(R.string.camera_permission_dialog_title)
                        .setMessage(R.string.camera_permission_dialog_message)
                        .setPositiveButton(R.string.dialog_settings) { _, _ -> startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))) }
                        .setNegativeButton(R.string.dialog_cancel) { _, _ -> finish() }
                        .setCancelable(false)
                        .create().show()
            }
        }, { error -> sentryError(javaClass.simpleName, "error asking for camera permission", error) })
        disposable.disposedBy(subs)
    }

    public override fun onStop() {
        super.onStop()
        // Using clear rather than dispose keeps the composite usable for the next onStart.
        subs.clear()
    }

    override fun cameraResult(image: Uri) {
        val imageFragment = ImageFragment()
        val args = Pair("image", image)
        // The photo Uri travels to ImageFragment in its arguments under the key "image".
        imageFragment.arguments = bundleOf(args)
        switchUI(imageFragment)
    }

    override fun firstSelfieTaken() = getAnalytics().logEvent("onboarding_photo_success", Pair("source", "camera"))

    override fun confirmImage(face: Face) {
        // Fetches the face image into Picasso's cache without showing it, before this screen is
        // left.
        Picasso.get().load(face.imageUrl).fetch()
        // A non-null callingActivity means the screen was started for a result, so the face goes
        // back to the caller instead of home.
        if (callingActivity != null) {
            getAnalytics().logEvent("add_face_success", Pair("source", "camera"))
            // The caller receives RESULT_FIRST_USER with the new face's id in the "faceId" extra.
            setResult(RESULT_FIRST_USER, Intent().putExtra("faceId", face.id))
            finish()
        } else {
            // With no caller, the new face becomes the selected face before HomeActivity opens.
            refaceApp().prefs.selectedFaceId = (face.id)
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    override fun cameraClose() = finish()

    override fun retake() = switchUI(CameraFragment())

    override fun skip() {
        // Skipping opens HomeActivity without selecting or saving any face.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Each fragment replaces the one shown, so the old camera is released; a null frag throws.
     */
    fun switchUI(frag: Fragment?) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, frag!!, null)
                .commit()
    }

    /**
     * A backend refusal closes the screen without setting a result.
     */
    override fun backendDenied() {
        finish()
    }

}
