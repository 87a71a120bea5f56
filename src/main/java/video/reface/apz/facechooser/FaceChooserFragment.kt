/*
 * Shows a row of face thumbnails from the faces LiveData in FaceChooserViewModel and keeps the
 * container's child views in step with each emission, matching views to faces by their tag. A tap
 * reports the face to the Listener and records its last-used time through EditFacesViewModel. A
 * long press offers to delete the face. After each update, a ring is drawn around the chosen face.
 * The flags small, selectable, showOriginal and targetVersion are read when the view is inflated
 * and on each emission, so set them before the view is created.
 */
package video.reface.apz.facechooser

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_face_chooser.*
import video.reface.apz.R
import video.reface.apz.profile.EditFacesViewModel
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogCancelOk
import video.reface.apz.util.getUri
import video.reface.apz.util.refaceApp

class FaceChooserFragment : Fragment() {

    /**
     * Implemented by the parent fragment or, when there is none, by the host activity.
     */
    interface Listener {
        fun onFaceChosen(faceId: String)
    }

    private var listener: Listener? = null

    private lateinit var model: FaceChooserViewModel

    /**
     * Selects the compact container and face layouts, and turns off long-press deletion.
     */
    var small = false

    var selectable = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence: if one exists but does not implement Listener,
        // listener stays null even when the activity implements it.
        listener = if (parentFragment != null) parentFragment as? Listener
        else context as? Listener
    }

    var showOriginal = true
    private lateinit var editFacesModel: EditFacesViewModel

    /**
     * An empty value turns off the version check that dims faces.
     */
    var targetVersion: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this fragment, not shared with the activity.
        model = ViewModelProvider(this).get(FaceChooserViewModel::class.java)
        editFacesModel = ViewModelProvider(this).get(EditFacesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            when {
                small -> R.layout.fragment_face_chooser_small
                else -> R.layout.fragment_face_chooser
            }, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Local to this view instance, so it resets when the view is recreated; once set, the
        // highlight follows the model's chosen id instead of the highlight argument.
        var faceChosen = false

        // The first emission is drawn without animation, and later ones are animated.
        var initialDraw = true

        // The initial face to highlight, used until the user taps or deletes a face.
        val highLight = arguments?.getString("highlight_face_id")

        // Each emission destructures into the chosen face id and the full face list.
        model.faces.observe(viewLifecycleOwner, Observer { (chosenFaceId, unfilteredFaces) ->

            val faces = when {
                showOriginal -> unfilteredFaces
                else -> unfilteredFaces.filter { it.id != "Original" }
            }

            if (!initialDraw) {
                TransitionManager.beginDelayedTransition(facesContainer, null)
            }
            initialDraw = false

            // remove not in the list
            facesContainer.children
                .filterNot { null == it.tag }
                .filter { faces.all { face -> face.id != it.tag } }
                .toList()
                .forEach { facesContainer.removeView(it) }


            // add missing
            var insertIndex = 0
            // New faces go after the first existing child, in list order. For example, existing
            // [Original, A] plus new B and C gives B at 1 and C at 2, so [Original, B, C, A]. In
            // an empty container the first goes to 0.
            faces
                .filter { facesContainer.findViewWithTag<View>(it.id) == null }
                .forEach { face ->

                    val faceView = layoutInflater.inflate(
                        when {
                            small -> R.layout.face_chooser_face_small
                            else -> R.layout.face_chooser_face
                        }, facesContainer, false
                    ) as ViewGroup

                    val imageView: ImageView = faceView.findViewById(R.id.face)

                    faceView.tag = face.id

                    // The Original entry and compact views get no long-press delete.
                    if (face.id != "Original" && !small) {

                        val faceTouchDetector = GestureDetector(
                            context,
                            object : GestureDetector.SimpleOnGestureListener() {
                                override fun onLongPress(e: MotionEvent) {

                                    activity?.apply {
                                        dialogCancelOk(
                                            R.string.dialog_choose_face_remove_title,
                                            getString(R.string.dialog_choose_face_remove_message),
                                            {},
                                            {
                                                this@FaceChooserFragment.refaceApp().analytics.logEvent(
                                                    "delete_face",
                                                    "from" to "choose_face_dialog"
                                                )
                                                // Set so that after the deletion the ring follows
                                                // the model's chosen id.
                                                faceChosen = true
                                                editFacesModel.delete(face.id)
                                            }
                                        )
                                    }
                                }
                            })

                        // Returning the detector's result lets events it does not consume reach
                        // the view's normal click handling.
                        imageView.setOnTouchListener { _, motionEvent ->
                            faceTouchDetector.onTouchEvent(motionEvent)
                        }
                    }

                    Picasso.get()
                        .load(
                            when {
                                // An empty imageUrl falls back to the bundled original-face
                                // drawable.
                                face.imageUrl.isNotEmpty() -> Uri.parse(face.imageUrl)
                                else -> getUri(refaceApp().resources, R.drawable.original_face)
                            }
                        )
                        .noFade()
                        .into(imageView, null)

                    // When false, no click handler is attached, so taps do nothing.
                    if (selectable) {
                        imageView.isClickable = true
                        imageView.setOnClickListener {

                            breadcrumb(TAG, "face chosen")

                            faceChosen = true

                            listener?.onFaceChosen(face.id)
                            editFacesModel.updateLastUsedTime(face.id)
                        }
                    }

                    // Faces that lack the target version are only dimmed; they can still be
                    // tapped.
                    if (face.id != "Original" && targetVersion != "" && targetVersion !in face.versions) {
                        faceView.alpha = 0.3f
                    }

                    if (facesContainer.childCount > 0) insertIndex++
                    facesContainer.addView(faceView, insertIndex)
                }

            // Runs over every face on each emission, so exactly the matching tag gets the ring.
            if (selectable) {
                faces
                    .map { facesContainer.findViewWithTag<View>(it.id) }
                    .forEach { faceFrame ->
                        val chosenViewTag =
                            if (faceChosen) chosenFaceId else highLight ?: "Original"
                        if (faceFrame.tag == chosenViewTag) {
                            faceFrame.background = AppCompatResources.getDrawable(
                                faceFrame.context,
                                R.drawable.ring_thin
                            )
                            // The tint colours the thin ring drawable.
                            faceFrame.backgroundTintList =
                                AppCompatResources.getColorStateList(
                                    faceFrame.context,
                                    R.color.colorBlue
                                )
                        } else {
                            // Clears the ring from a face that was previously selected.
                            faceFrame.background = null
                            faceFrame.backgroundTintList = null
                        }
                    }
            }
        })
    }

    companion object {
        /**
         * Used as the tag for breadcrumb logging when a face is tapped.
         */
        val TAG = FaceChooserFragment::class.java.simpleName
    }

}
