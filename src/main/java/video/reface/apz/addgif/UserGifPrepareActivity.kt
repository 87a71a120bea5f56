/*
 * Shows a preview of a user GIF or MP4 with one row per detected person, lets the user pick a face
 * for each, and keeps swapMap from person id to chosen face id. onCreate builds the rows, giving
 * each face icon a ClickHandler in CHANGE_FACE mode, and wires the go button to a ClickHandler in
 * USER_GIF mode that reads swapMap when tapped. The view model's face LiveData fills in the first
 * person, or the tapped one, while onFaceChosen, called back from the face chooser, updates the
 * tapped person and enables or disables the button. chosenFace must be set by a CHANGE_FACE click
 * before onFaceChosen runs, since its row is found by that tag.
 */
package video.reface.apz.addgif

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_swap_prepare.*

import video.reface.apz.util.getUri
import video.reface.apz.util.refaceApp

import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.facechooser.FaceChooserFragment
import video.reface.apz.swap.SwapPrepareViewModel

class UserGifPrepareActivity : BaseActivity(), FaceChooserFragment.Listener {
    /**
     * Read from the intent in onCreate and used later by the lifecycle methods and ClickHandler.
     */
    lateinit var gif: UserGif
    lateinit var model: SwapPrepareViewModel
    /**
     * Empty until a person's face icon is tapped; then it holds that person's id.
     */
    var chosenFace: String = ""
    /**
     * An empty array means no face is picked yet, and an array holding "Original" means the person
     * was reset.
     */
    lateinit var swapMap: MutableMap<String, Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_swap_prepare)
        // Finishing here returns before gif or swapMap are set.
        if (!intent.hasExtra("USER_GIF")) {
            finish()
            return
        }

        findViewById<FloatingActionButton>(R.id.buttonStar).visibility = View.GONE
        gif = intent.getParcelableExtra("USER_GIF")!!

        // Sizes the preview to the GIF's aspect ratio, e.g. 480 by 270 gives "480:270".
        val set = ConstraintSet().apply { clone(videoContainer) }
        set.setDimensionRatio(
            preview.id,
            "${gif.width}:${gif.height}"
        )
        set.applyTo(videoContainer)

        // MP4s loop in the VideoView; other formats are animated by Fresco.
        if (gif.isMp4) {
            video.setVideoURI(Uri.parse(gif.video_path))
            video.setOnPreparedListener {
                it.isLooping = true
            }
            video.start()
        } else {
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(gif.video_path))
                .setAutoPlayAnimations(true)
                .build()
            preview.controller = controller
        }

        // The button starts disabled when no face is stored or the stored one is "Original".
        if (refaceApp().prefs.selectedFaceId == "" ||
            refaceApp().prefs.selectedFaceId == "Original"
        ) {
            buttonLetsGo.isEnabled = false
        }

        model = ViewModelProvider(this).get(SwapPrepareViewModel::class.java)

        buttonBack.setOnClickListener {
            finishAfterTransition()
        }

        val source = intent.getStringExtra("source").orEmpty()

        usernameText.text =
            getString(if (source == "tenor") R.string.ugc_tenor_com else R.string.ugc_uploaded_gif)
        threeDotsIcon.alpha = 0f

        buttonLetsGo.setOnClickListener(
            ClickHandler(
                ClickHandler.USER_GIF,
                this,
                source
            )
        )

        // Each person gets an empty entry first, so the map holds one key per person before any
        // choice.
        swapMap = mutableMapOf()
        gif.persons.forEach { person ->
            val layout = layoutInflater.inflate(
                R.layout.multiple_faces,
                facesPreviewContainer,
                false
            ) as ViewGroup
            val gifImage = layout.findViewById<ImageView>(R.id.gifFace)
            val faceChooser = layout.findViewById<ImageView>(R.id.face)

            val personId = person.person_id

            swapMap[personId] = arrayOf()
            // findViewWithTag uses this tag later to reach the person's row.
            layout.tag = personId

            Picasso.get().load(person.preview_url)
                .placeholder(R.drawable.circle_grey)
                .noFade()
                .into(gifImage)

            faceChooser.setOnClickListener(ClickHandler(ClickHandler.CHANGE_FACE, personId, this))
            facesPreviewContainer.addView(layout)
        }

        // An emitted face goes to the first person unless a person was tapped, in which case it
        // goes to that person.
        model.face.observe(this) {
            val personId = gif.persons[0].person_id

            var faceView = facesPreviewContainer.findViewWithTag<ViewGroup>(personId)
                ?.findViewById<ImageView>(R.id.face)

            if (chosenFace != "") {
                faceView = facesPreviewContainer.findViewWithTag<ViewGroup>(chosenFace)
                    .findViewById(R.id.face)
                swapMap[chosenFace] = arrayOf(it.id)
            } else {
                swapMap[personId] = arrayOf(it.id)
            }

            // "Original" shows the add_face drawable instead of a face image.
            val uri = resources.getUri(R.drawable.add_face)
            Picasso.get().load(
                if (it.id == "Original") uri.toString()
                else it.imageUrl
            ).noFade().into(faceView)
        }
    }

    companion object {
        val TAG = UserGifPrepareActivity::class.java.simpleName
        const val USER_GIF_SWAPMAP = "user_gif_swapmap"
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check covers the early finish in onCreate, where gif is never set.
        if (::gif.isInitialized && gif.isMp4)
            video.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        if (gif.isMp4) {
            video.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (gif.isMp4) {
            video.start()
        }
    }

    override fun onFaceChosen(faceId: String) {
        val faceImageView = facesPreviewContainer.findViewWithTag<ViewGroup>(chosenFace)
            .findViewById<ImageView>(R.id.face)

        // With one person, any face except "Original" enables the button.
        if (gif.persons.size == 1) buttonLetsGo.isEnabled = faceId != "Original"
        else if (gif.persons.size > 1) {
            if (faceId != "Original") {
                buttonLetsGo.isEnabled = true
                // A non-"Original" face only updates the map and image when it equals the stored
                // selectedFaceId; otherwise only the button changes.
                if (refaceApp().prefs.selectedFaceId == faceId) {
                    swapMap[chosenFace] = arrayOf(faceId)
                    model.loadFace(faceId).observe(this) {
                        Picasso.get().load(it.imageUrl).noFade().into(faceImageView)
                    }
                }
            } else if (faceId == "Original") {
                swapMap[chosenFace] = arrayOf(faceId)
                Picasso.get().load(resources.getUri(R.drawable.add_face).toString())
                    .noFade()
                    .into(faceImageView)

                // Persons with no face yet or reset to the original one
                val personsWithoutFace = swapMap.filter {
                    it.value.isEmpty() || it.value[0] == "Original"
                }.size

                // E.g. with 3 persons, 2 unmapped or "Original" gives 2 != 3 and the button stays
                // enabled; if all 3 are, it is disabled.
                buttonLetsGo.isEnabled = personsWithoutFace != gif.persons.size
            }
        }
    }
}
