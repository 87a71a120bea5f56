package video.reface.apz.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Telephony
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import video.reface.apz.R
import video.reface.apz.util.LiveResult
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.dialogOk
import video.reface.apz.util.disposedBy
import video.reface.apz.util.sentryError

/**
 * Saves a result to the gallery and shares it with other apps. A result is the LiveData a view
 * model posts its file's Uri to: each call waits until it is ready, and a failed result shows an
 * error dialog. The host disposes subs when it is destroyed.
 */
class Sharer(private val activity: FragmentActivity) {

    val subs = CompositeDisposable()

    private val model: ShareViewModel by lazy {
        ViewModelProvider(activity).get(ShareViewModel::class.java)
    }

    /**
     * Saves the mp4, then the gif when there is one; onDone runs once both are in the gallery.
     */
    fun save(mp4: LiveData<LiveResult<Uri>>, gif: LiveData<LiveResult<Uri>>?, onDone: () -> Unit) {
        ready(mp4)
            .flatMap { ready(model.saveToDevice(it, ShareViewModel.Format.MP4)) }
            .flatMap { saved ->
                if (gif == null) {
                    Single.just(saved)
                } else {
                    ready(gif).flatMap { ready(model.saveToDevice(it, ShareViewModel.Format.GIF)) }
                }
            }
            .subscribe({ onDone() }, { showError("save", it) })
            .disposedBy(subs)
    }

    /**
     * To an Instagram story.
     */
    fun instagram(result: LiveData<LiveResult<Uri>>) {
        share(result, {}) { uri ->
            Intent(INSTAGRAM_STORY).apply {
                setDataAndType(uri, "video/mp4")
                setPackage(INSTAGRAM)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    fun fbMessenger(result: LiveData<LiveResult<Uri>>, mimeType: String) {
        share(result, {}) { send(it, mimeType, MESSENGER) }
    }

    fun whatsApp(result: LiveData<LiveResult<Uri>>, mimeType: String) {
        share(result, {}) { send(it, mimeType, WHATSAPP) }
    }

    /**
     * To the default SMS / MMS app.
     */
    fun message(result: LiveData<LiveResult<Uri>>, mimeType: String) {
        share(result, {}) { send(it, mimeType, Telephony.Sms.getDefaultSmsPackage(activity)) }
    }

    /**
     * The system's share sheet; onDone runs once it is open (or the result failed).
     */
    fun more(result: LiveData<LiveResult<Uri>>, mimeType: String, onDone: () -> Unit) {
        share(result, onDone) { Intent.createChooser(send(it, mimeType, null), null) }
    }

    private fun share(result: LiveData<LiveResult<Uri>>, onDone: () -> Unit, intent: (Uri) -> Intent) {
        ready(result)
            .subscribe({
                start(intent(it))
                onDone()
            }, {
                showError("share", it)
                onDone()
            })
            .disposedBy(subs)
    }

    private fun send(uri: Uri, mimeType: String, packageName: String?): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (packageName != null) setPackage(packageName)
        }

    /**
     * When the app named by the intent is not installed, the user picks another one.
     */
    private fun start(intent: Intent) {
        breadcrumb(TAG, "sharing to ${intent.`package` ?: intent.action}")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent.createChooser(intent.setPackage(null), null))
        }
    }

    private fun showError(what: String, error: Throwable) {
        sentryError(TAG, "cannot $what the result", error)
        activity.dialogOk(R.string.dialog_oops, R.string.dialog_smth_went_wrong)
    }

    /**
     * Emits the result's value once it is a Success, on the main thread; a Failure is an error.
     */
    private fun <T : Any> ready(result: LiveData<LiveResult<T>>): Single<T> =
        Single.create<T> { emitter ->
            val observer = Observer<LiveResult<T>> {
                when (it) {
                    is LiveResult.Success -> emitter.onSuccess(it.value)
                    is LiveResult.Failure -> emitter.tryOnError(it.exception ?: IllegalStateException("no result"))
                    else -> {
                    }
                }
            }
            result.observe(activity, observer)
            emitter.setCancellable { result.removeObserver(observer) }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(AndroidSchedulers.mainThread())

    companion object {
        private val TAG: String = Sharer::class.java.simpleName
        private const val INSTAGRAM = "com.instagram.android"
        private const val INSTAGRAM_STORY = "com.instagram.share.ADD_TO_STORY"
        private const val MESSENGER = "com.facebook.orca"
        private const val WHATSAPP = "com.whatsapp"
    }
}
