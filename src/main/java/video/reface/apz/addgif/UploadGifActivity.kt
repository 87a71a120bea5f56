package video.reface.apz.addgif

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.reface.NoFaceException
import video.reface.apz.util.LiveResult
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp

/**
 * The navigation bar's "add GIF" screen. Without the bro purchase it shows the paywall
 * ([BuyToUploadGifFragment]); with it, the device's GIFs. A tapped GIF no longer than
 * Config.gifMaxDuration is turned into an MP4, uploaded, and opened in [UserGifPrepareActivity].
 */
class UploadGifActivity : BaseActivity() {

    lateinit var viewModel: GifGalleryViewModel
    private lateinit var adapter: GifGalleryAdapter
    private val subs = CompositeDisposable()
    private var galleryShown = false

    private val recycler get() = findViewById<RecyclerView>(R.id.recycler)
    private val galleryGroup get() = findViewById<View>(R.id.galleryGroup)
    private val permissionGroup get() = findViewById<View>(R.id.permissionGroup)
    private val uploadGifAllow get() = findViewById<View>(R.id.uploadGifAllow)
    private val uploadGifContainer get() = findViewById<View>(R.id.uploadGifContainer)
    private val progressSpinner get() = findViewById<ProgressBar>(R.id.progressSpinner)
    private val vail get() = findViewById<View>(R.id.vail)

    private val readPermission: String
        get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_gif)

        viewModel = ViewModelProvider(this).get(GifGalleryViewModel::class.java)

        progressSpinner.visibility = View.GONE
        vail.visibility = View.GONE

        adapter = GifGalleryAdapter(object : GifGalleryViewHolder.Listener {
            override fun onGifClick(uri: Uri) {
                breadcrumb(TAG, "gif clicked")
                // Decoding the GIF to read its length is slow: off the main thread.
                Single.fromCallable(GifDurationCallable(viewModel, uri))
                    .subscribeOn(Schedulers.io())
                    .subscribe(GifValidConsumer(viewModel, uri), Consumer(GifDecodeErrorHandler(viewModel)))
                    .disposedBy(subs)
            }
        })
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = adapter

        uploadGifAllow.setOnClickListener {
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), REQUEST_READ_GIFS)
        }

        viewModel.invalidLengthError.observe(this, Observer {
            AlertDialog.Builder(this)
                .setTitle(R.string.add_gif_too_long_title)
                .setMessage(getString(R.string.add_gif_too_long_message, refaceApp().config.gifMaxDuration))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        })

        viewModel.uploaded.observe(this, Observer { result ->
            when (result) {
                is LiveResult.Loading -> showProgress(true)
                is LiveResult.Success -> {
                    showProgress(false)
                    startActivity(Intent(this, UserGifPrepareActivity::class.java).apply {
                        putExtra("USER_GIF", result.value)
                        putExtra("source", SOURCE)
                    })
                }
                is LiveResult.Failure -> {
                    showProgress(false)
                    if (result.exception is NoFaceException) {
                        dialogOk(R.string.dialog_oops, R.string.add_gif_no_faces_message)
                    } else {
                        dialogOk(R.string.dialog_oops, R.string.dialog_smth_went_wrong)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Checked on every return, so the gallery replaces the paywall once the purchase is made.
        if (refaceApp().billing.broPurchased) showGallery() else showPaywall()
    }

    override fun onDestroy() {
        super.onDestroy()
        subs.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_READ_GIFS && refaceApp().billing.broPurchased) showGallery()
    }

    private fun showPaywall() {
        uploadGifContainer.visibility = View.VISIBLE
        if (supportFragmentManager.findFragmentById(R.id.uploadGifContainer) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.uploadGifContainer, BuyToUploadGifFragment())
                .commit()
        }
        galleryGroup.visibility = View.GONE
        permissionGroup.visibility = View.GONE
    }

    private fun showGallery() {
        supportFragmentManager.findFragmentById(R.id.uploadGifContainer)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        uploadGifContainer.visibility = View.GONE

        val granted = ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED
        permissionGroup.visibility = if (granted) View.GONE else View.VISIBLE
        galleryGroup.visibility = if (granted) View.VISIBLE else View.GONE
        if (granted && !galleryShown) {
            galleryShown = true
            // The MediaStore query starts on the first read of imagesCursor.
            viewModel.imagesCursor.observe(this, Observer<LiveResult<Cursor>> { result ->
                when (result) {
                    is LiveResult.Success -> {
                        adapter.cursor = result.value
                        adapter.idIdx = result.value.getColumnIndex(MediaStore.Images.Media._ID)
                        adapter.notifyDataSetChanged()
                    }
                    is LiveResult.Failure -> dialogOk(R.string.dialog_oops, R.string.dialog_smth_went_wrong)
                    else -> {}
                }
            })
        }
    }

    private fun showProgress(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        progressSpinner.visibility = visibility
        vail.visibility = visibility
    }

    companion object {
        private val TAG = UploadGifActivity::class.java.simpleName
        private const val REQUEST_READ_GIFS = 1
        /** The "source" of a GIF from the device, as UserGifPrepareActivity and ClickHandler read it. */
        const val SOURCE = "gallery"
    }
}
