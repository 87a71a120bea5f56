/*
 * Shows a live camera preview, lets the user switch cameras and capture a photo, and hands the
 * saved photo's Uri to the host. Each resume opens the current camera on a computation thread.
 * Then, on the main thread, it installs a new preview and sets the picture size and rotation. Only
 * when that setup ends does cameraReady turn true, which gates the capture and switch buttons.
 * Pausing disposes pending work and releases the camera. The host must implement Listener.
 */
package video.reface.apz.newimage

import android.content.Context
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.net.toUri

import com.google.android.material.floatingactionbutton.FloatingActionButton

import video.reface.apz.util.RefaceHelpers
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.Maybe
import io.reactivex.Single

import video.reface.apz.R

val TAG = CameraFragment::class.java.simpleName

class CameraFragment : androidx.fragment.app.Fragment() {

    var listener: Listener? = null

    var preview: CameraPreview? = null
    var camera: Camera? = null
    /**
     * Camera indices sorted front-facing first; currentCameraIndex points into this array.
     */
    lateinit var cameraIds: Array<Int>
    var currentCameraIndex: Int = 0
    var cameraReady = false
    /**
     * With no cameras the array is empty and this throws; inside the open's try that becomes a
     * failed open and the retry dialog.
     */
    val cameraId: Int
        get() = cameraIds[currentCameraIndex]

    /**
     * Holds the open subscription and also serves as the lock shared by the open and onPause.
     */
    val subs = CompositeDisposable()

    fun createCameraAndPreview() {

        cameraReady = false

        val cameraOpenedRx = Single.create<Boolean> { emitter ->
            // A failed open becomes null rather than an error, so the result is false and the
            // retry dialog is shown. A camera that opens after onPause disposed this is released.
            try {
                Camera.open(cameraId)
            } catch (ignore: Exception) {
                null
            }.also { synchronized(subs) { if (emitter.isDisposed) it?.release() else camera = it } }
            emitter.onSuccess(camera != null)
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        // Runs on the main thread because of the observeOn above, so it may touch views.
        val subscription = cameraOpenedRx.flatMapMaybe(Function<Boolean, Maybe<*>> m@{ cameraOpened ->

            if (cameraOpened) {
                preview = camera?.let {
                    CameraPreview(
                        activity!!,
                        cameraId,
                        it)
                }

                // If camera was already null, no preview is built and setup ends with cameraReady
                // still false.
                if (preview == null) {
                    return@m Maybe.empty<Any>()
                }

                // The old preview is removed first, so a retry or camera switch leaves a single
                // preview view.
                requireView().findViewById<FrameLayout>(R.id.cameraPreview)
                    .removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.cameraPreview)
                    .addView(preview)

                // fall back to 1280x720 when the preview reports no size
                val pictureSizeRx = preview!!.previewSize.switchIfEmpty(Maybe.just(Size(1280, 720)))
                    .observeOn(Schedulers.computation())
                    .doOnSuccess(PictureSizeConsumer(this))

                // Size-setup errors are logged and then swallowed, so the outer dialog is not
                // shown; PreviewErrorHandler marks the camera ready on any outcome.
                return@m pictureSizeRx
                    .doOnError(PictureSizeErrorConsumer(this))
                    .doOnEvent(PreviewErrorHandler(this))
                    .onErrorResumeNext(Maybe.empty<Size>())
            } else {
                RefaceHelpers.sentryError(TAG, "camera is not available")
                // Cancel finishes the activity; retry runs this method again from the start.
                RefaceHelpers.dialogCancelRetry(
                    this,
                    R.string.camera_cant_open_dialog_title,
                    R.string.camera_cant_open_dialog_message,
                    { activity!!.finish() },
                    { createCameraAndPreview() })
            }

            return@m Maybe.empty<Any>()
        })
            .subscribe(NoOpConsumer, Consumer { err: Throwable ->
                RefaceHelpers.sentryError(javaClass.simpleName, "cannot create camera", err)
                // Any error that escapes the chain above gets the same cancel-or-retry dialog.
                RefaceHelpers.dialogCancelRetry(
                    this,
                    R.string.camera_cant_open_dialog_title,
                    R.string.camera_cant_open_dialog_message,
                    { activity!!.finish() },
                    { createCameraAndPreview() })
            })

        RefaceHelpers.disposedBy(subscription, subs)
    }

    /**
     * Runs when a capture completes; the preview, stopped by the capture, is restarted here only
     * on failure.
     */
    val pictureCallback = object :Camera.PictureCallback {
        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {

            try {
                if (data == null) { throw RuntimeException("image data is null") }

                val cameraInfo = Camera.CameraInfo()
                // Tells decodeJpeg whether the image came from a front-facing camera.
                Camera.getCameraInfo(cameraId, cameraInfo)
                val facingFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT

                val bitmap = RefaceHelpers.decodeJpeg(data, facingFront)

                // Every capture uses this same path in the external cache dir.
                val tmpPhotoUri = File(requireContext().externalCacheDir, "tmp.jpg")
                RefaceHelpers.compress(bitmap, tmpPhotoUri)

                Picasso.get()
                    .load(tmpPhotoUri.toUri())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fetch()

                // On success cameraReady stays false, and the host takes over with the Uri.
                listener?.cameraResult(tmpPhotoUri.toUri())
            } catch (e: Exception) {
                RefaceHelpers.sentryError(this@CameraFragment.javaClass.simpleName, "cannot save camera image", e)

                // On any failure, including null data, restart the preview and re-enable the
                // buttons so the user can try again.
                this@CameraFragment.camera?.startPreview()
                cameraReady = true
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        } else {
            throw ClassCastException("$context should implement ${Listener::class
                .java}")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Disposed before release, under the open's lock, so an open still running releases its
        // own camera.
        synchronized(subs) { subs.clear() }

        camera?.release()
        camera = null
        preview?.camera = null
    }

    override fun onResume() {
        super.onResume()

        createCameraAndPreview()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stable sort, so index 0, which the first open uses, is a front camera when one exists.
        cameraIds = (0 until Camera.getNumberOfCameras())
            .sortedWith(CameraFacingComparator())
            .toTypedArray()

        // With one camera or none there is nothing to switch to.
        if (cameraIds.size < 2) {
            requireView().findViewById<FloatingActionButton>(R.id.buttonCamera).visibility = View.GONE
        }

        // Codes 0, 1 and 2 must match the branches in ButtonClickListener.
        requireView().findViewById<FloatingActionButton>(R.id.buttonCamera)
            .setOnClickListener(ButtonClickListener(0, this))

        requireView().findViewById<FloatingActionButton>(R.id.buttonCapture)
            .setOnClickListener(ButtonClickListener(1, this))

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener(ButtonClickListener(2, this))
    }

    /**
     * Implemented by the host activity: cameraClose comes from the close button, cameraResult
     * carries the Uri of the saved photo.
     */
    interface Listener {
        fun cameraClose()
        fun cameraResult(uri: Uri)
    }
}
