/*
 * saveToDevice starts a copy on the io scheduler and hands back a LiveData that reports how it
 * went. The writing is done one of two ways: saveAndroid10 inserts a pending MediaStore item and
 * publishes it once filled, while saveAndroidOld writes a plain file and then registers it. Both
 * read the source through copy and name the result with fileName. Running copies are held in
 * disposable and cancelled in onCleared.
 */
package video.reface.apz.share

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import video.reface.apz.util.LiveResult
import video.reface.apz.util.disposedBy

/**
 * Saves swap results to the device's gallery through MediaStore: videos under Movies, gifs under
 * Pictures, each in a "Reface" folder.
 */
class ShareViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each format carries its MIME type, its file extension and the top-level shared directory it
     * is saved under.
     */
    enum class Format(val mimeType: String, val extension: String, val directory: String) {
        MP4("video/mp4", "mp4", Environment.DIRECTORY_MOVIES),
        GIF("image/gif", "gif", Environment.DIRECTORY_PICTURES);

        /**
         * On Q and newer the collection is asked for on the primary external volume by name. Older
         * releases use the fixed external Uri.
         */
        fun collection(): Uri = when (this) {
            MP4 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            GIF -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
        }
    }

    private val disposable = CompositeDisposable()

    /**
     * Copies the file at uri into the gallery on the io scheduler. The returned LiveData is
     * Loading until the copy ends, then Success or Failure.
     */
    fun saveToDevice(uri: Uri, format: Format): LiveData<LiveResult<Unit>> {
        val result = MutableLiveData<LiveResult<Unit>>()
        // Loading is posted before the copy is subscribed, so observers see it first.
        result.postValue(LiveResult.Loading())
        Completable.fromCallable(SaveToDeviceCallable(this, uri, format))
            .subscribeOn(Schedulers.io())
            .subscribe(SaveToDeviceSuccess(this, result), SaveToDeviceError(this, result))
            .disposedBy(disposable)
        // Returns at once. The outcome arrives on the LiveData later.
        return result
    }

    /**
     * Android 10 and newer: a MediaStore item in the shared folder, pending until it is written.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveAndroid10(uri: Uri, format: Format) {
        val resolver = getApplication<Application>().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(format))
            put(MediaStore.MediaColumns.MIME_TYPE, format.mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "${format.directory}/$FOLDER")
            // While IS_PENDING is 1, MediaStore hides the item from other apps, so a half-written
            // file is never listed.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // insert can return null, and that is turned into an IOException so the caller sees a
        // Failure.
        val item = resolver.insert(format.collection(), values)
            ?: throw IOException("MediaStore gave no item for ${format.mimeType}")
        try {
            // copy closes the output stream itself, so the item's stream is closed before the
            // update.
            copy(uri, resolver.openOutputStream(item) ?: throw IOException("cannot write $item"))
            // Values are cleared so the update changes only IS_PENDING. Setting it to 0 makes the
            // finished item visible.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(item, values, null, null)
        } catch (e: Exception) {
            // On any failure the partly written item is deleted, so nothing broken stays in the
            // gallery, and the error is rethrown to the caller.
            resolver.delete(item, null, null)
            throw e
        }
    }

    /**
     * Older releases: a file in the shared folder (WRITE_EXTERNAL_STORAGE), then its MediaStore
     * entry so the gallery lists it.
     */
    @Suppress("DEPRECATION")
    fun saveAndroidOld(uri: Uri, format: Format) {
        val folder = File(Environment.getExternalStoragePublicDirectory(format.directory), FOLDER)
        // mkdirs creates Reface under the public directory if it does not exist yet.
        folder.mkdirs()
        val file = File(folder, fileName(format))
        copy(uri, FileOutputStream(file))
        val values = ContentValues().apply {
            // DATA holds the absolute path of the file just written, which is how older MediaStore
            // finds it.
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, format.mimeType)
        }
        getApplication<Application>().contentResolver.insert(format.collection(), values)
    }

    private fun copy(uri: Uri, output: OutputStream) {
        val input = getApplication<Application>().contentResolver.openInputStream(uri)
            ?: throw IOException("cannot read $uri")
        // use closes both streams even when the copy throws. The output is closed first, then the
        // input.
        input.use { source -> output.use { source.copyTo(it) } }
    }

    /**
     * Names look like reface-<millis>.mp4. Two saves in the same millisecond would get the same
     * name.
     */
    private fun fileName(format: Format) = "reface-${System.currentTimeMillis()}.${format.extension}"

    override fun onCleared() {
        // Stops any copy still running once the model is cleared.
        disposable.dispose()
    }

    companion object {
        private const val FOLDER = "Reface"
    }
}
