/*
 * Backs the GIF gallery: it loads a cursor over the device's GIF images, and it converts a chosen
 * GIF to MP4 and uploads it. Both jobs run on the RxJava io scheduler and report through LiveData
 * as LiveResult Loading, Success or Failure. Only one upload runs at a time, tracked by
 * uploadDisposable, and onCleared stops the pending work and closes the cursor.
 */
package video.reface.apz.addgif

import android.annotation.SuppressLint
import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore.Images.Media
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.disposedBy
import video.reface.apz.util.getVideoResolution
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers.io
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apz.gif2mp4.GifMp4Transcoder
import video.reface.apz.reface.NoFaceException
import video.reface.apz.reface.RefaceException
import video.reface.apz.util.LiveEvent
import video.reface.apz.util.LiveResult
import video.reface.apz.util.LiveResult.Failure
import video.reface.apz.util.LiveResult.Loading
import video.reface.apz.util.LiveResult.Success

class GifGalleryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The query starts on first access, not at construction. It matches GIFs by MIME type and
     * sorts by _ID descending, so the most recently added come first. A null cursor fails at !!
     * and is posted as Failure.
     */
    val imagesCursor: LiveData<LiveResult<Cursor>> by lazy {
        MutableLiveData<LiveResult<Cursor>>().also { liveData ->
            Single
                .fromCallable {
                    refaceApp().contentResolver
                        .query(
                            Media.EXTERNAL_CONTENT_URI,
                            arrayOf(BaseColumns._ID),
                            "${Media.MIME_TYPE} = ?",
                            arrayOf("image/gif"),
                            "${BaseColumns._ID} DESC"
                        )!!
                }
                .subscribeOn(io())
                .subscribe({ cursor -> liveData.postValue(Success(cursor)) }, { err ->
                    javaClass.simpleName.run { sentryError(this, "error loading gif cursor", err) }
                    liveData.postValue(Failure(err))
                })
                .disposedBy(subs)
        }
    }

    /**
     * Goes to Loading, then to Success with the new UserGif or to Failure with the error.
     */
    val uploaded = MutableLiveData<LiveResult<UserGif>>()
    /**
     * One-shot event that carries the URI of a GIF rejected for its length.
     */
    val invalidLengthError = LiveEvent<Uri>()
    private val subs = CompositeDisposable()
    /**
     * Non-null while an upload runs; uploadGif ignores calls until doFinally clears it.
     */
    private var uploadDisposable: Disposable? = null

    /**
     * The view model owns the cursor, so it closes it here after stopping pending work.
     */
    public override fun onCleared() {
        subs.dispose()
        uploadDisposable?.dispose()
        (imagesCursor.value as? Success<Cursor>)?.value?.close()
    }

    @SuppressLint("RestrictedApi")
    fun uploadGif(uri: Uri) {
        if (uploadDisposable != null) return
        uploaded.postValue(Loading())
        uploadDisposable = Single
                .create<Pair<Size, ByteArray>> { emitter ->
                    val converter = GifMp4Transcoder()
                    // Disposing the subscription stops a running transcode
                    emitter.setCancellable { converter.stop = true }
                    try {
                        // The cache file name is fixed, so two uploads at once would write the
                        // same file.
                        val output = File(refaceApp().cacheDir, "gif2mp4.mp4")
                        val gifMaxSize = refaceApp().config.remoteConfig.getLong("android_max_gif_size").toInt()
                        val maxDuration = refaceApp().config.gifMaxDuration.toInt()
                        converter.transcode(uri, output, gifMaxSize, maxDuration)
                        // Nothing is emitted after a stop requested by disposal.
                        if (!converter.stop) {
                            if (!emitter.isDisposed) {
                                val result = output.readBytes()
                                // The resolution is read from the file before the file is deleted.
                                val size = getVideoResolution(output.path)
                                output.delete()
                                // Checked again because reading the file can take long enough for
                                // the subscriber to go away.
                                if (!emitter.isDisposed) emitter.onSuccess(size to result)
                            }
                        }
                    } catch (e: Throwable) {
                        // tryOnError drops the error instead of raising an undeliverable-error
                        // exception when the subscriber is already gone.
                        emitter.tryOnError(e)
                    }
                }
                .subscribeOn(io())
                .doOnSuccess { breadcrumb(javaClass.simpleName, "gif converted to mp4") }
                .flatMap { (size, mp4Bytes) ->
                    refaceApp()
                        .reface
                        .addVideo(mp4Bytes)
                        .map { videoInfo ->
                            if (videoInfo.persons.isEmpty()) {
                                // A video with no detected persons becomes a NoFaceException, so
                                // it reaches the error branch and is posted as Failure.
                                refaceApp().analytics.logEvent("no_faces_detected", "screen_name" to "addvideo")
                                throw NoFaceException()
                            }
                            UserGif(
                                videoInfo.id,
                                uri.toString(),
                                size.width,
                                size.height,
                                videoInfo.persons,
                                false,
                                null
                            )
                        }
                }
                .doFinally { uploadDisposable = null }
                .subscribe({
                    uploaded.postValue(Success(it))
                }, { err ->
                    when (err) {
                        is RefaceException, is TimeoutException, is UnknownHostException -> {
                            // Service, timeout and no-network errors are expected, so they are
                            // only left as breadcrumbs; any other error is reported.
                            javaClass.simpleName.run { breadcrumb(this, "cannot upload gif: $err") }
                        }
                        else -> {
                            javaClass.simpleName.run { sentryError(this, "cannot upload gif", err) }
                        }
                    }
                    // Every error is posted, however it was logged.
                    uploaded.postValue(Failure(err))
                })
    }
}
