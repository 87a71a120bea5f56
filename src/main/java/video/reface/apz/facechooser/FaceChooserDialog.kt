/*
 * Shows a bottom sheet where the user picks an existing face or adds one by camera or gallery, and
 * reports the chosen face id. Its arguments steer it: show_faces decides whether a
 * FaceChooserFragment is embedded, several other keys are passed on to that fragment, and
 * callback_id names a listener in the host activity's callback registry. A gallery pick (request
 * code 2) is forwarded to ImageCropActivity under request code 1, so camera and gallery both end
 * in the branch that stores the face id in prefs and notifies listeners. Most outcomes close the
 * sheet through dismissDelayed, and onDestroy disposes its pending timer.
 */
package video.reface.apz.facechooser

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import video.reface.apz.R
import video.reface.apz.newimage.ImageCropActivity
import video.reface.apz.util.HasCallbackRegistry
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp

class FaceChooserDialog : BottomSheetDialogFragment(), FaceChooserFragment.Listener {

    companion object {
        val TAG: String = FaceChooserDialog::class.java.simpleName
    }

    /**
     * Set in onAttach only when the host context implements the listener, otherwise null, and
     * calls on it are skipped.
     */
    var listener: FaceChooserFragment.Listener? = null
    /**
     * Lazy, so arguments are read after they are set. A missing bundle or a missing key both give
     * true.
     */
    private val showFaces by lazy {
        arguments?.getBoolean("show_faces", true) ?: true
    }

    /**
     * Holds the pending delayed dismissal so that a repeat call or onDestroy can cancel it.
     */
    var dismissSub: Disposable? = null

    // Closes the dialog on the main thread after a short delay
    fun dismissDelayed() {
        // Cancelling the previous timer keeps at most one dismissal pending when several results
        // arrive close together.
        dismissSub?.dispose()
        dismissSub = Single.timer(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissAllowingStateLoss()
            }, {
                // errors are ignored
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_face_chooser_dialog, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The integer passed to ChooserClickListener picks its action: 0 closes, 1 opens the
        // camera screen, 2 opens the gallery.
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener(ChooserClickListener(0, this))
        requireView().findViewById<View>(R.id.buttonCamera).setOnClickListener(ChooserClickListener(1, this))
        requireView().findViewById<View>(R.id.buttonGallery).setOnClickListener(ChooserClickListener(2, this))

        if (showFaces) {
            // May be null, and it is passed on to the child unchanged.
            val highlightFaceId = arguments?.getString("highlight_face_id")
            val faceChooser = FaceChooserFragment().apply {
                arguments = bundleOf("highlight_face_id" to highlightFaceId)
            }
            // replace removes any fragment already in the container, so only one chooser is shown
            // there.
            childFragmentManager.commit {
                replace(R.id.faceChooserContainer, faceChooser)
            }
        } else {
            // Without the list, the sheet keeps only the camera and gallery buttons under an
            // add-face title.
            requireView().findViewById<FrameLayout>(R.id.faceChooserContainer).visibility = View.GONE
            requireView().findViewById<View>(R.id.separator).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.profile_add_face)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is FaceChooserFragment) {
            // persons_count must exceed 1, so 2 gives true and 1 gives false. A missing key reads
            // as 0 and also gives false.
            fragment.showOriginal = arguments?.getInt("persons_count")?.let { it > 1 } ?: false
            fragment.targetVersion = arguments?.getString("target_version") ?: ""
        }
        super.onAttachFragment(fragment)
    }

    // Request code 1: a new face was added, request code 2: an image was picked from the gallery
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A crop result must be RESULT_FIRST_USER, not RESULT_OK. The data and its "faceId" extra
        // must be present, or this throws.
        if (showFaces && requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER) {
            // The dismissal is only scheduled, so the face id below is stored and delivered before
            // the sheet closes.
            dismissDelayed()
            val faceId = data!!.getStringExtra("faceId")!!
            refaceApp(this).prefs.selectedFaceId = faceId
            listener?.onFaceChosen(faceId)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // If the result has no data or no uri, nothing is started and the sheet stays open.
            data?.data?.let { uri: Uri? ->
                val intent = Intent(activity, ImageCropActivity::class.java)
                intent.putExtra("image_uri", uri)
                // Started from the fragment with request code 1, so the crop result comes back to
                // the first branch above.
                startActivityForResult(intent, 1)
            }
        } else {
            // Any other result closes the sheet. This includes a cancelled camera, crop or gallery
            // pick, and a finished crop when show_faces is false.
            dismissDelayed()
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Uses the same store-and-notify steps as a finished crop. It also notifies the listener
     * claimed from the host's callback registry under callback_id.
     */
    override fun onFaceChosen(faceId: String) {
        dismissDelayed()
        refaceApp(this).prefs.selectedFaceId = faceId
        listener?.onFaceChosen(faceId)
        arguments?.getString("callback_id")?.let { callbackId ->
            val registry = (activity as? HasCallbackRegistry)?.callbackRegistry
            registry?.claim<FaceChooserFragment.Listener>(callbackId)?.onFaceChosen(faceId)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? FaceChooserFragment.Listener
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        // Disposing here stops a pending timer from calling dismissAllowingStateLoss after the
        // fragment is destroyed.
        dismissSub?.dispose()
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Claims the callback_id entry on every dismissal and discards what the claim returns.
        arguments?.getString("callback_id")?.let { callbackId ->
            (activity as? HasCallbackRegistry)
                ?.callbackRegistry?.claim<Any>(callbackId)
        }
    }
}
