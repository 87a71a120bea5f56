/*
 * Turns a picked image into a stored face. An upload result reaches CreateFaceSuccess or
 * CreateFaceError, which record the server size and first face and publish to imageInfo. Saving
 * decodes the file at imageUrl with LoadBitmap, then crops, stores and persists it in
 * SaveFaceMapper, and publishes to face. The companion binds each step to one view model. imageUrl
 * must be set and the upload must have succeeded before the save chain runs, because the mapper
 * dereferences both with !!.
 */
package video.reface.apz.newimage

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.FileNotFoundException
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.TimeoutException
import video.reface.apz.data.AddStoreResult
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.cropFace
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import video.reface.apz.reface.Face
import video.reface.apz.reface.ImageInfo
import video.reface.apz.reface.RefaceException
import video.reface.apz.util.LiveResult

class NewImageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Upload outcome as Success or Failure, sent with postValue because the callbacks may run off
     * the main thread.
     */
    val imageInfo = MutableLiveData<LiveResult<ImageInfo>>()
    val face = MutableLiveData<LiveResult<video.reface.apz.data.Face>>()

    /**
     * A subscription stored here is disposed in onCleared, which cancels in-flight work when the
     * view model is discarded.
     */
    var requestDisposable: Disposable? = null
    var imageUrl: String? = null
    /**
     * Image dimensions reported by the server, set on upload success and used as the denominator
     * of the crop scale.
     */
    var serverImageSize: Size? = null
    /**
     * The first face of the upload result, null until CreateFaceSuccess runs.
     */
    var faceData: Face? = null

    override fun onCleared() {
        requestDisposable?.dispose()
    }

    companion object {
        private val TAG = NewImageViewModel::class.java.simpleName

        // The upload and save steps ImageFragment and ImageButtonListener chain together.
        fun createFaceSuccess(model: NewImageViewModel): Consumer<ImageInfo> = CreateFaceSuccess(model)
        fun createFaceFailure(model: NewImageViewModel): Consumer<Throwable> = CreateFaceError(model)
        fun saveFaceSource(model: NewImageViewModel): Callable<Bitmap?> = LoadBitmap(model)
        fun saveFaceMapper(model: NewImageViewModel, face: Face): Function<Bitmap, SingleSource<video.reface.apz.data.Face>> = SaveFaceMapper(model, face)
        fun saveFaceSuccess(model: NewImageViewModel): Consumer<video.reface.apz.data.Face> = SaveFaceSuccess(model)
        fun saveFaceError(model: NewImageViewModel): Consumer<Throwable> = SaveFaceError(model)
    }

    private class CreateFaceSuccess(private val viewModel: NewImageViewModel) : Consumer<ImageInfo> {
        override fun accept(imageInfo: ImageInfo) {
            viewModel.serverImageSize = Size(imageInfo.width, imageInfo.height)
            // Map iteration order decides which face counts as first. An empty faces map makes
            // first() throw before anything is posted.
            viewModel.faceData = imageInfo.faces.values.first()
            val result = LiveResult.Success(imageInfo)
            viewModel.imageInfo.postValue(result)
        }
    }

    private class CreateFaceError(private val viewModel: NewImageViewModel) : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // Server refusals, timeouts and missing network are only logged as breadcrumbs, and
            // other errors are reported. Either way a Failure is posted.
            if (error is RefaceException || error is TimeoutException || error is UnknownHostException) {
                breadcrumb(
                    viewModel.javaClass.simpleName,
                    "cannot upload image: $error"
                )
            } else {
                sentryError(viewModel.javaClass.simpleName, "cannot upload image", error)
            }
            val result = LiveResult.Failure<ImageInfo>(error)
            viewModel.imageInfo.postValue(result)
        }
    }

    private class LoadBitmap(private val viewModel: NewImageViewModel) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            // Returns null when the file cannot be decoded.
            return BitmapFactory.decodeFile(viewModel.imageUrl)
        }
    }

    private class SaveFaceMapper(private val viewModel: NewImageViewModel, private val face: Face) : Function<Bitmap, SingleSource<video.reface.apz.data.Face>> {
        @Throws(FileNotFoundException::class, FileSystemException::class)
        override fun apply(bitmap: Bitmap): SingleSource<video.reface.apz.data.Face> {
            // Ratio of decoded width to server width. For example, a 2000 px local file and a 1000
            // px server image give 2.0.
            val scale = bitmap.width.toFloat() / viewModel.serverImageSize!!.width
            val croppedBitmap: Bitmap
            try {
                croppedBitmap = cropFace(bitmap, face.bbox, scale)
            } finally {
                // The input bitmap is recycled even if cropping throws, so it is unusable after
                // apply.
                bitmap.recycle()
            }
            val paths: AddStoreResult
            try {
                paths = viewModel.refaceApp().faceStorage.add(
                    face.id,
                    viewModel.imageUrl!!,
                    croppedBitmap
                )
            } finally {
                // The crop is freed whether or not storage succeeds.
                croppedBitmap.recycle()
            }
            // Creation and update times are both set to the current time.
            val faceDb = video.reface.apz.data.Face(
                face.id,
                face.face_versions,
                face.parrent_id,
                paths.preview.toString(),
                paths.image.toString(),
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )
            // Emits the record only after the DAO save completes, and a save error becomes the
            // Single's error.
            return viewModel.refaceApp().db.faceDao().save(faceDb)
                .toSingleDefault(faceDb)
        }
    }

    private class SaveFaceSuccess(private val viewModel: NewImageViewModel) : Consumer<video.reface.apz.data.Face> {
        override fun accept(face: video.reface.apz.data.Face) {
            viewModel.face.postValue(LiveResult.Success(face))
        }
    }

    private class SaveFaceError(private val viewModel: NewImageViewModel) : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            sentryError(viewModel.javaClass.simpleName, "error saving face", error)
            viewModel.face.postValue(LiveResult.Failure(error))
        }
    }
}
