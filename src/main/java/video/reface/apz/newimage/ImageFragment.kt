/*
 * Shows a captured image from a file Uri argument, sends it for face detection, and draws corner
 * segments around the first detected face. onCreate starts the detection request once per view
 * model, so a recreated fragment does not issue it again. Results reach the UI through the model's
 * imageInfo LiveData, observed in onViewCreated. A successful result reveals the use and retake
 * buttons, which ImageButtonListener handles, and the model's face result is forwarded to the
 * host's confirmImage. Failures become a server-busy dialog or a face error dialog, and the user's
 * choices go back to the host activity through Listener.
 */
package video.reface.apz.newimage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import java.io.File
import java.util.concurrent.TimeoutException
import io.reactivex.schedulers.Schedulers
import video.reface.apz.R
import video.reface.apz.newimage.NewImageViewModel.Companion.createFaceFailure
import video.reface.apz.newimage.NewImageViewModel.Companion.createFaceSuccess
import video.reface.apz.data.Face
import video.reface.apz.util.dialogRetry
import video.reface.apz.util.fromPath
import video.reface.apz.util.refaceApp
import video.reface.apz.util.showFaceErrors
import video.reface.apz.reface.ImageInfo
import video.reface.apz.reface.Reface500Exception
import video.reface.apz.reface.TooManyFacesException
import video.reface.apz.util.LiveResult

class ImageFragment : Fragment() {

    /**
     * Obtained in onCreate from a ViewModelProvider scoped to this fragment, so it survives
     * configuration changes; ImageButtonListener also reads it.
     */
    lateinit var model: NewImageViewModel

    /**
     * Set in onAttach from the host context; retake, confirm, skip and backend decisions are all
     * passed to it rather than made here.
     */
    var listener: Listener? = null
    /**
     * Holds the delayed start of the scanning animation so onDestroyView can drop it.
     */
    private var animationHandler: Handler? = null

    /**
     * Reads the "image" argument; throws if it is absent, and the cast fails if it is not a Uri.
     */
    val imageUrl: Uri
        get() = checkNotNull(requireArguments().getParcelable<Parcelable>("image")) as Uri

    /**
     * Must be implemented by the host activity; onAttach rejects any context that does not.
     */
    interface Listener {
        fun retake()
        fun confirmImage(face: Face)
        fun firstSelfieTaken()
        fun skip()
        fun backendDenied()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without Listener fails at attach time with ClassCastException, so the later
        // listener calls can rely on it being set.
        listener = context as? Listener ?: throw ClassCastException(
            "$context should implement " + Listener::class.java.simpleName
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        model = provider.get(NewImageViewModel::class.java)

        val uri = imageUrl
        require(uri.scheme == "file") { "Uri lacks 'file' scheme: $uri" }
        val filePath = uri.path
        requireNotNull(filePath) { "Uri path is null: $uri" }
        val imagePath = File(filePath).absolutePath

        // requestDisposable acts as a started flag: the view model outlives recreation, so
        // addImage is only issued the first time, and its result goes to createFaceSuccess or
        // createFaceFailure built for the model.
        if (model.requestDisposable == null) {
            model.imageUrl = imagePath
            model.requestDisposable = model.refaceApp().reface.addImage(fromPath(imagePath))
                .subscribeOn(
                    Schedulers.io()
                ).subscribe(createFaceSuccess(model), createFaceFailure(model))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_processed_image,
            container,
            false
        )
    }

    override fun onDestroyView() {
        // Drops the pending scanning runnable; otherwise it could run after the view is gone and
        // requireView would throw.
        animationHandler?.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageUrl = imageUrl
        val request = Picasso.get()
            .load(imageUrl)
        // noFade shows the loaded image at once, without Picasso's fade-in.
        request.noFade()
        request.into(requireView().findViewById<ImageView>(R.id.image), null)

        // The scanning background fades to half opacity over 700 ms, while the scanning line below
        // starts after 600 ms, just before that fade ends.
        requireView().findViewById<View>(R.id.animationScanningBg)
            .animate()
            .alpha(0.5f)
            .setDuration(700)
            .start()
        val animationScanning = AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.scanning_animation
        )
        // The no-argument Handler uses the looper of the calling main thread, so the delayed
        // runnable can touch views.
        animationHandler = Handler()
        animationHandler?.postDelayed({
            requireView().findViewById<ImageView>(R.id.animationScanningView)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.animationScanningView)
                .startAnimation(animationScanning)
        }, 600)

        // The index given to each ImageButtonListener must match the branches of its onClick.
        requireView().findViewById<MaterialCardView>(R.id.buttonRetake)
            .setOnClickListener(ImageButtonListener(0, this))
        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener(ImageButtonListener(1, this))
        requireView().findViewById<MaterialButton>(R.id.buttonUse)
            .setOnClickListener(ImageButtonListener(2, this))

        // Use and retake stay hidden until detection succeeds; close stays available throughout.
        requireView().findViewById<MaterialButton>(R.id.buttonUse).setVisibility(View.GONE)
        requireView().findViewById<MaterialCardView>(R.id.buttonRetake)
            .setVisibility(View.GONE)
        // Tied to viewLifecycleOwner so updates stop with the view; LiveData redelivers its latest
        // result to a new view, which then rebuilds the boxes.
        model.imageInfo.observe(
            viewLifecycleOwner,
            object : Observer<LiveResult<ImageInfo>> {
                override fun onChanged(result: LiveResult<ImageInfo>) {
                    if (result is LiveResult.Success<*>) {
                        requireView().findViewById<ImageView>(R.id.animationScanningView)
                            .clearAnimation()
                        requireView().findViewById<FrameLayout>(R.id.animationScanningContainer)
                            .visibility = View.GONE
                        requireView().findViewById<MaterialButton>(R.id.buttonUse)
                            .visibility = View.VISIBLE
                        requireView().findViewById<MaterialCardView>(R.id.buttonRetake)
                            .visibility = View.VISIBLE

                        val imageInfo = result.value as ImageInfo
                        val set = ConstraintSet()
                        set.clone(requireView().findViewById<ConstraintLayout>(R.id.bboxContainer))
                        // Shared id counter for guidelines and segment views
                        var viewIdCounter = 1
                        val inflater = layoutInflater
                        val w = imageInfo.width.toFloat()
                        val h = imageInfo.height.toFloat()
                        // Only the first face in the map is drawn even when several are reported;
                        // an empty map draws nothing, but the set is still applied.
                        for (face in imageInfo.faces.values.take(1)) {
                            // bbox[0] is the top-left and bbox[1] the bottom-right corner in image
                            // pixels, so dividing gives guideline fractions; in a 1000x800 image,
                            // [[250,200],[750,600]] gives left 0.25, top 0.25, right 0.75, bottom
                            // 0.75.
                            val left = face.bbox[0][0] / w
                            val top = face.bbox[0][1] / h
                            val right = face.bbox[1][0] / w
                            val bottom = face.bbox[1][1] / h

                            // Guides and segments share one counter starting at 1, so the four
                            // guides get ids 1 to 4 and the eight segments 5 to 12, keeping every
                            // id in bboxContainer distinct.
                            val horizontalGuideTop = viewIdCounter++
                            val horizontalGuideBottom = viewIdCounter++
                            val verticalGuideLeft = viewIdCounter++
                            val verticalGuideRight = viewIdCounter++

                            set.create(horizontalGuideTop, ConstraintSet.HORIZONTAL_GUIDELINE)
                            set.create(horizontalGuideBottom, ConstraintSet.HORIZONTAL_GUIDELINE)
                            set.create(verticalGuideLeft, ConstraintSet.VERTICAL_GUIDELINE)
                            set.create(verticalGuideRight, ConstraintSet.VERTICAL_GUIDELINE)

                            set.setGuidelinePercent(horizontalGuideTop, top)
                            set.setGuidelinePercent(horizontalGuideBottom, bottom)
                            set.setGuidelinePercent(verticalGuideLeft, left)
                            set.setGuidelinePercent(verticalGuideRight, right)

                            // Inflates one segment, adds it to bboxContainer and pins one of its
                            // corners to the crossing of the two given guides. The constraints are
                            // only recorded in set and take effect when set is applied after the
                            // loop.
                            fun addSegment(
                                @LayoutRes layout: Int,
                                @IdRes guideY: Int,
                                @IdRes guideX: Int
                            ) {
                                val segment =
                                    inflater
                                        .inflate(
                                            layout,
                                            requireView().findViewById<ConstraintLayout>(R.id.bboxContainer),
                                            false
                                        )
                                // Inflating with bboxContainer as root but not attached gives the
                                // segment layout params from its layout file, whose sizes are then
                                // copied into the set.
                                segment.id = viewIdCounter++
                                val width = segment.layoutParams.width
                                val height = segment.layoutParams.height
                                requireView().findViewById<ConstraintLayout>(R.id.bboxContainer)
                                    .addView(segment)

                                // Any guide id other than the four created for this face throws,
                                // so each call must pass this face's guides.
                                val y = when (guideY) {
                                    horizontalGuideTop -> ConstraintSet.TOP
                                    horizontalGuideBottom -> ConstraintSet.BOTTOM
                                    else -> throw RuntimeException("wrong y guide")
                                }
                                val x = when (guideX) {
                                    verticalGuideLeft -> ConstraintSet.LEFT
                                    verticalGuideRight -> ConstraintSet.RIGHT
                                    else -> throw RuntimeException("wrong x guide")
                                }
                                // The segment's side is tied to the same side of the guide, for
                                // example TOP to TOP when guideY is horizontalGuideTop.
                                set.connect(segment.id, y, guideY, y)
                                set.connect(segment.id, x, guideX, x)
                                set.constrainWidth(segment.id, width)
                                set.constrainHeight(segment.id, height)
                            }

                            // Each corner of the box gets one horizontal and one vertical segment,
                            // both anchored at that corner's pair of guides.
                            addSegment(
                                R.layout.face_box_segment_h,
                                horizontalGuideTop,
                                verticalGuideLeft
                            )
                            addSegment(
                                R.layout.face_box_segment_v,
                                horizontalGuideTop,
                                verticalGuideLeft
                            )
                            addSegment(
                                R.layout.face_box_segment_h,
                                horizontalGuideTop,
                                verticalGuideRight
                            )
                            addSegment(
                                R.layout.face_box_segment_v,
                                horizontalGuideTop,
                                verticalGuideRight
                            )
                            addSegment(
                                R.layout.face_box_segment_h,
                                horizontalGuideBottom,
                                verticalGuideLeft
                            )
                            addSegment(
                                R.layout.face_box_segment_v,
                                horizontalGuideBottom,
                                verticalGuideLeft
                            )
                            addSegment(
                                R.layout.face_box_segment_h,
                                horizontalGuideBottom,
                                verticalGuideRight
                            )
                            addSegment(
                                R.layout.face_box_segment_v,
                                horizontalGuideBottom,
                                verticalGuideRight
                            )
                        }
                        // Applied once after every segment is added, since applyTo works on the
                        // children present in bboxContainer at that moment.
                        set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.bboxContainer))

                        // The onboarding analytics event records a successful detection only while
                        // the prefs still ask for onboarding.
                        if (refaceApp().prefs.shouldShowOnboarding) {
                            refaceApp().analytics.logEvent(
                                "onboarding_photo_made", Pair(
                                    "source", "camera"
                                ), Pair("face_detection", "success")
                            )
                        }
                    } else if (result is LiveResult.Failure<*>) {
                        requireView().findViewById<ImageView>(R.id.animationScanningView)
                            .clearAnimation()
                        requireView().findViewById<FrameLayout>(R.id.animationScanningContainer)
                            .visibility = View.GONE

                        // Timeouts and Reface500Exception are treated as the server being
                        // unavailable and offer retry or skip; any other error shows a face error
                        // message, with its own text for TooManyFacesException.
                        val exception = result.exception
                        if (exception is TimeoutException || exception is Reface500Exception) {
                            dialogBackendDenied()
                        } else {
                            val stringRes =
                                if (exception is TooManyFacesException) R.string.camera_many_faces_dialog_description else R.string.gallery_try_another_dialog_message
                            // activity is null once detached, and then no dialog is shown.
                            activity?.let {
                                showFaceErrors(
                                    it,
                                    result.exception,
                                    stringRes,
                                    this@ImageFragment::onUserCancelled,
                                    this@ImageFragment::onUserRetry,
                                    true
                                )
                            }
                        }
                    }
                }
            })

        model.face.observe(
            viewLifecycleOwner,
            object : Observer<LiveResult<Face>> {
                // A successful face result hands the Face to the host's confirmImage; a failure
                // shows a retry dialog whose action returns to retake.
                override fun onChanged(result: LiveResult<Face>) {
                    if (result is LiveResult.Success<*>) {
                        listener?.confirmImage(result.value as Face)
                    } else if (result is LiveResult.Failure<*>) {
                        activity?.let {
                            dialogRetry(it) {
                                listener?.retake()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Try again retakes the photo, and skip reports backendDenied to the host.
     */
    private fun dialogBackendDenied() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_oops_servers_busy_title)
            .setMessage(R.string.dialog_try_again_later_a_bit_message)
            .setNegativeButton(R.string.dialog_try_again) { _, _ -> listener?.retake() }
            .setPositiveButton(R.string.dialog_skip) { _, _ -> listener?.backendDenied() }
            .create()
            .show()
    }

    /**
     * Passed to showFaceErrors as its cancel and retry callbacks; both only forward to the host
     * listener.
     */
    private fun onUserCancelled() {
        listener?.skip()
    }

    private fun onUserRetry() {
        listener?.retake()
    }

    companion object {
        /**
         * Used as the breadcrumb tag by ImageButtonListener.
         */
        val TAG: String = ImageFragment::class.java.simpleName
    }
}
