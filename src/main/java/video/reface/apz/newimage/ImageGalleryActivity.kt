/*
 * Shows device images in a three-column grid once storage read permission is granted, and turns a
 * tapped image into a saved face that is handed back to the caller. Image rows arrive as a cursor
 * through the view model's imagesCursor LiveData and are passed to the adapter along with the _ID
 * column index. A tap copies the picked content Uri into a cache file on an IO thread, then
 * decodes, scales and saves it, posting each stage's state to the view model's face LiveData. The
 * face observer shows or hides the spinner and overlay, returns the face id on success, or shows
 * an error dialog on failure. The view model's faceDisposable is shared state that blocks a second
 * upload while one is running.
 */
package video.reface.apz.newimage

import android.Manifest
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogCancelRetry
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.dpToPx
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import video.reface.apz.util.showFaceErrors
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.data.Face
import video.reface.apz.reface.Reface500Exception
import video.reface.apz.util.LiveResult
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeoutException

class ImageGalleryActivity : BaseActivity() {

    /**
     * Holds only the permission request subscription so onDestroy can dispose it; the face upload
     * chain is kept on the view model instead.
     */
    val subs = CompositeDisposable()

    /**
     * Both buttons finish the activity and the dialog can't be cancelled, so after a refusal the
     * user always leaves the gallery.
     */
    private fun storagePermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.gallery_permission_dialog_title)
            .setMessage(R.string.gallery_permission_dialog_message)
            .setPositiveButton(R.string.dialog_settings) { _, _ ->
                // Send the user to this app's system settings page to grant the permission
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
                finish()
            }
            .setNegativeButton(R.string.dialog_cancel) { _, _ ->
                finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // Spinner and overlay start hidden and become visible only while the face observer
        // receives Loading.
        findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE
        findViewById<View>(R.id.vail).visibility = View.GONE

        findViewById<View>(R.id.buttonClose).setOnClickListener {
            finish()
        }

        // Scoped to this activity, so the face state and faceDisposable survive configuration
        // changes, and the face LiveData redelivers its last value to the new observer.
        val viewModel =
            ViewModelProvider(this).get(ImageGalleryViewModel::class.java)

        val adapter = ImageGalleryAdapter(object : ImageGalleryViewHolder.Listener {
            override fun onImageClick(uri: Uri) {
                // Only one face upload at a time
                if (viewModel.faceDisposable != null) return

                // postValue is used because the same LiveData is also posted from the background
                // chain; observers see Loading first, which shows the spinner and overlay.
                viewModel.face.postValue(LiveResult.Loading())

                val app = viewModel.refaceApp()

                // Every pick reuses the same cache file name, so each new copy replaces the
                // previous one.
                val tmpImage = File(app.externalCacheDir, "tmp.jpg")

                // A null stream from the resolver means nothing is copied, yet this still emits
                // success; the earlier pick's file is deleted first, so the check below fails.
                viewModel.faceDisposable = Single.create<Unit> { emitter ->
                    tmpImage.delete()
                    app.contentResolver.openInputStream(uri)?.use { input ->
                        tmpImage.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    emitter.onSuccess(Unit)
                }
                    .map {
                        if (!tmpImage.exists()) {
                            throw IOException("File doesn't exist after copying")
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .map<Bitmap> {
                        // Because of subscribeOn above, the copy, the existence check and this
                        // decode all run on an IO thread; the decoder gets both a file Uri and the
                        // File itself.
                        DecodeFaceBitmap(viewModel, Uri.fromFile(tmpImage), tmpImage).call()
                    }
                    .doOnSuccess(LogScaledBitmap(viewModel))
                    .flatMap(ScaleAndSaveFace(viewModel, tmpImage))
                    .doOnSuccess(LogFaceSaved(viewModel))
                    .doFinally {
                        // On the main thread, after the assignment above even when the chain ends first
                        runOnUiThread { viewModel.faceDisposable = null }
                    }
                    .subscribe({
                        // The observer reacts to this by returning the face id and finishing the
                        // activity.
                        viewModel.face.postValue(LiveResult.Success(it))
                    }, {
                        // An error from any step (copy, missing file, decode, scale or save) ends
                        // up here as a Failure.
                        viewModel.face.postValue(LiveResult.Failure(it))
                    })
            }
        })

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Three columns, matching the span count given to SpacingItemDecoration along with a 2dp
        // gap.
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            SpacingItemDecoration(
                3,
                dpToPx(2)
            )
        )

        val cursorObserver = Observer<LiveResult<Cursor>> { r ->
            when (r) {
                is LiveResult.Success -> {
                    adapter.cursor = r.value
                    // The _ID column index is looked up once per new cursor so the adapter can
                    // read row ids; a null cursor gives -1.
                    adapter.idIdx =
                        adapter.cursor?.getColumnIndex(MediaStore.Images.Media._ID) ?: -1
                    adapter.notifyDataSetChanged()
                }
                is LiveResult.Failure -> {
                    // Cancel finishes the activity; retry recreates it, which runs onCreate again,
                    // including the permission request.
                    dialogCancelRetry(
                        R.string.dialog_oops, R.string.dialog_smth_went_wrong,
                        { finish() },
                        { recreate() }
                    )
                }
                is LiveResult.Loading -> {}
            }
        }

        // The cursor LiveData is observed only after permission is granted; an error from the
        // request itself is only reported, and no dialog is shown.
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({ granted ->
                if (granted) {
                    viewModel.imagesCursor.observe(this, cursorObserver)
                } else {
                    breadcrumb(javaClass.simpleName, "storage read permission denied")
                    storagePermissionDialog()
                }
            }, { t ->
                sentryError(
                    javaClass.simpleName,
                    "error asking for storage read permission",
                    t
                )
            })
            .disposedBy(subs)

        val faceObserver = Observer<LiveResult<Face>> { r ->
            when (r) {
                is LiveResult.Loading -> {
                    findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.VISIBLE
                    findViewById<View>(R.id.vail).visibility = View.VISIBLE
                }
                is LiveResult.Success -> {
                    analytics.logEvent(
                        "add_face_success",
                        "source" to "gallery"
                    )
                    // The caller receives the new face as a faceId extra with RESULT_FIRST_USER.
                    setResult(RESULT_FIRST_USER, Intent().putExtra("faceId", r.value.id))
                    finish()
                }
                is LiveResult.Failure -> {
                    findViewById<ProgressBar>(R.id.progressSpinner).visibility = View.GONE
                    findViewById<View>(R.id.vail).visibility = View.GONE
                    // These two exception types get a try-later dialog that closes the gallery;
                    // every other error goes to showFaceErrors.
                    if (r.exception is TimeoutException || r.exception is Reface500Exception) {
                        dialogOk(
                            R.string.dialog_oops_servers_busy_title,
                            R.string.dialog_try_again_later_a_bit_message
                        ) { finish() }
                    } else {
                        // One callback is empty and keeps the gallery open so another image can be
                        // picked, while the other finishes the activity.
                        showFaceErrors(
                            r.exception,
                            R.string.gallery_try_another_dialog_message,
                            { },
                            { finish() },
                            false
                        )
                    }
                }
            }
        }

        // Observed regardless of the permission result, unlike the cursor.
        viewModel.face.observe(this, faceObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the permission subscription; the face upload's disposable is not part of subs.
        subs.dispose()
    }
}
