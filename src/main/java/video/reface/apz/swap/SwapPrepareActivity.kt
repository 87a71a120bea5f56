/*
 * Builds the screen where the user picks a face for each person in the gif, then starts
 * SwapActivity. The gif plays as an animated WebP through Fresco and as a looping video, and one
 * tappable face view is inflated per person, tagged with its person_id. swapMap holds one array
 * per person: empty until a face is set, otherwise one face id, where "Original" counts as no
 * face. Faces arrive from the model.face observer and from onFaceChosen; both update swapMap, the
 * face image and the enabled state of buttonLetsGo. goToSwap keeps only persons with a real face
 * and passes them on.
 */
package video.reface.apz.swap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import com.google.android.gms.ads.MobileAds
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apz.util.RefaceHelpers
import kotlinx.android.synthetic.main.activity_swap_prepare.*
import video.reface.apz.R
import video.reface.apz.data.Face
import video.reface.apz.facechooser.FaceChooserDialog
import video.reface.apz.facechooser.FaceChooserFragment
import video.reface.apz.reface.Person
import video.reface.apz.ugc.UgcReportDialog

/**
 * Swap form screen. Allows user to select faces.
 */
class SwapPrepareActivity : GifSwapActivity(), BlockerDialog.Listener, FaceChooserFragment.Listener,
                            UgcReportDialog.Listener {

    /** Insert your ad unit id */
    private val GOOGLE_AD_UNIT_ID :String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var interstitialAd : InterstitialAd
    lateinit var model: SwapPrepareViewModel
    /** Map with key: personId, value: faceId */
    private lateinit var swapMap: MutableMap<String, Array<String>>

    /**
     * Holds the person_id of the last tapped face view, or "" before any tap; the observer and
     * onFaceChosen use it to find which person's view and swapMap entry to update.
     */
    var chosenFace :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap_prepare)
        MobileAds.initialize(this)

        /** To build interstitial ad */
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = GOOGLE_AD_UNIT_ID
        val adRequest : AdRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)

        // Sets the preview's aspect ratio from the gif size, so a 480x270 gif gives "480:270" and
        // the preview keeps that shape.
        ConstraintSet().apply {
            clone(videoContainer)
            setDimensionRatio(preview.id, "${gif.width}:${gif.height}")
            applyTo(videoContainer)
        }
        preview.controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(gif.webp_path))
                .setAutoPlayAnimations(true)
                .build()

        // config prepare screen ui
        video.setVideoURI(Uri.parse(gif.path))
        video.setOnPreparedListener { it.isLooping = true }
        // Puts the video's surface above the window so it is not hidden behind the preview.
        video.setZOrderOnTop(true)
        video.start()
        model = ViewModelProvider(this).get(SwapPrepareViewModel::class.java)

        buttonBack.setOnClickListener { finishAfterTransition() }

        // A null or empty username shows nothing; otherwise the text is "@" plus the name.
        usernameText.text = if (gif.author?.username.isNullOrEmpty()) "" else "@${gif.author?.username}"
        threeDotsIcon.setOnClickListener(SwapPrepareClickListener(1 ,this))

        buttonLetsGo.setOnClickListener(SwapPrepareClickListener(2,this))
        // create map
        // setup view for each person
        swapMap = mutableMapOf()
        // Each person gets a view tagged with person_id, and findViewWithTag relies on that tag
        // later; an empty preview_url falls back to the question_rounded drawable.
        gif.persons.forEach { person: Person ->
            val personImage = if (person.preview_url
                                     .isNotEmpty()) person.preview_url else RefaceHelpers.getUri(
                    resources,
                    R.drawable.question_rounded).toString()
            val personId = person.person_id
            layoutInflater.inflate(R.layout.multiple_faces, facesPreviewContainer, false).also {
                val gifFace: CircleImageView = it.findViewById(R.id.gifFace)
                val face: CircleImageView = it.findViewById(R.id.face)
                // An empty array marks "no face yet"; onFaceChosen counts it as a person without a
                // face and goToSwap drops it.
                swapMap[personId] = arrayOf()
                it.tag = personId
                Picasso.get().load(personImage).apply {
                    placeholder(R.drawable.circle_grey)
                    noFade()
                }.into(gifFace, null)
                face.setOnClickListener {
                    analytics.logEvent("gif_chageface")
                    chosenFace = personId
                    // The person's current face id, or null if none is set, is passed to the
                    // dialog as highlight_face_id.
                    val faceId = swapMap[personId]?.let { arr: Array<String> -> arr.firstOrNull() }
                    FaceChooserDialog().apply {
                        arguments = bundleOf("highlight_face_id" to faceId,
                                             "persons_count" to gif.persons.size,
                                             "target_version" to RefaceHelpers.refaceApp(this@SwapPrepareActivity).config.faceVersions.gifs
                        )
                    }.show(supportFragmentManager,null)
                }
                // add view to container
                facesPreviewContainer.addView(it)
            }
        }
        // Until a person has been tapped, each face from the model goes to the first person's view
        // and entry; after that it goes to the person in chosenFace.
        model.face.observe(this, { face: Face ->
            // the first person's face view is used unless a person was chosen
            var faceView:ImageView = facesPreviewContainer.findViewWithTag<View>(gif.persons[0].person_id)
                .findViewById(R.id.face)
                if (chosenFace != ""){
                    faceView = facesPreviewContainer.findViewWithTag<View>(chosenFace)
                        .findViewById(R.id.face)
                    swapMap[chosenFace] = arrayOf(face.id)
                }else{
                    swapMap[gif.persons[0].person_id] = arrayOf(face.id)
                }
            // "Original" shows the add_face drawable in place of a face image.
            val url = if (face.id != "Original") face.imageUrl else RefaceHelpers.getUri(
                    resources,
                    R.drawable.add_face).toString()
            Picasso.get().load(url).apply {
                noFade()
            }.into(faceView, null)
            // Only the face just received decides this: an id of "" or "Original" disables the
            // button, whatever the other persons hold.
            buttonLetsGo.isEnabled = !arrayOf("",
                    "Original").contains(face.id)
        })
    }

    override fun onResume() {
        super.onResume()
        video.start()
    }

    override fun onPause() {
        super.onPause()
        video.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        video.stopPlayback()
    }

    override fun onShowThanksDialog() {
        (supportFragmentManager.findFragmentByTag(BlockerDialog.TAG) as? BlockerDialog)?.dismissAllowingStateLoss()
    }

    /**
     * Dismissing the thanks dialog starts the swap without ads, while onAd starts it with ads.
     */
    override fun onDismissThanksDialog() {
        goToSwap(false)
    }

    /**
     * The view is looked up by chosenFace, so a face view must have been tapped before this runs.
     */
    override fun onFaceChosen(faceId: String) {
        val faceView = facesPreviewContainer.findViewWithTag<View>(chosenFace).findViewById<ImageView>(R.id.face)
        when {
            // With one person, only the button state changes here; swapMap and the image are left
            // as they are.
            gif.persons.size == 1 -> buttonLetsGo.isEnabled = faceId != "Original"
            gif.persons.size > 1 -> {
                when {
                    faceId != "Original" -> {
                        buttonLetsGo.isEnabled = true
                        val selectedFaceId = RefaceHelpers.refaceApp(this).prefs.selectedFaceId
                        // The entry and image are updated only when faceId equals the stored
                        // selectedFaceId; otherwise the button is enabled but nothing else
                        // changes.
                        if (selectedFaceId == faceId) {
                            swapMap[chosenFace] = arrayOf(faceId)
                            model.loadFace(faceId).observe(this, { face: Face ->
                                val url = face.imageUrl
                                Picasso.get().load(url).apply {
                                    noFade()
                                }.into(faceView, null)
                            })
                        }
                    }
                    // Resets this person to "Original" and shows the add_face drawable, then
                    // decides the button from all persons.
                    faceId == "Original" -> {
                        swapMap[chosenFace] = arrayOf(faceId)
                        val url = RefaceHelpers.getUri(resources, R.drawable.add_face).toString()
                        Picasso.get().load(url).apply {
                            noFade()
                        }.into(faceView, null)
                        // enable swap button if at least one face is selected
                        val personsWithoutFace = swapMap.filterValues { it.isEmpty() || it[0] == "Original" }.size
                        buttonLetsGo.isEnabled = personsWithoutFace != gif.persons.size
                    }
                }
            }
        }
    }

    override fun onReportSent() {
        notificationBar.show(getString(R.string.ugc_reported_text))
    }

    override fun onAd() {
        goToSwap(true)
    }

    /**
     * Go to swap page
     * @param showAds - passed to the swap page as SHOW_ADS
     */
    fun goToSwap(showAds : Boolean){
        // Counts a swap on every call, before the intent is built; the filter below keeps persons
        // whose first id is not "Original", so {a:[f1], b:[]} becomes {a:[f1]}.
        RefaceHelpers.refaceApp(this).swapsInSession++
        val swapMapSelected = swapMap
                .filterTo(LinkedHashMap()) { entry: Map.Entry<String, Array<String>> ->
                    entry.value.isNotEmpty() && entry.value[0] != "Original"
                }
        // Without these extras, categoryId is -1 and categoryTitle is null, and both are forwarded
        // as they are.
        val categoryId :Long = intent.getLongExtra("category_id",-1)
        val categoryTitle = intent.getStringExtra("category_title")
        Intent(this,SwapActivity::class.java).apply {
            putExtra("video.reface.apz.GIF", gif)
            // The filtered map is a LinkedHashMap, which is Serializable, so it goes through the
            // Serializable putExtra overload in insertion order.
            putExtra("swapmap", swapMapSelected)
            putExtra("SHOW_ADS", showAds)
            putExtra("category_id",categoryId)
            putExtra("category_title",categoryTitle)
            startActivity(this)
        }
    }

    companion object {
        private val TAG = SwapPrepareActivity::class.java.simpleName
    }
}
