/*
 * Runs a promo face swap and reports its progress as LiveResult values in promoResult. promoSwap
 * checks the account status first, and PromoSwapStatusConsumer then calls doSwap. doSwap can also
 * be called directly with an ad token. It uploads the selected face, requests the promo swap,
 * downloads the result and posts a content Uri.
 */
package video.reface.apz.promo

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apz.FileProvider
import video.reface.apz.reface.AddNewFaceException
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.swap.SwapProcessor
import video.reface.apz.util.LiveResult
import video.reface.apz.util.RefaceHelpers.breadcrumb
import video.reface.apz.util.RefaceHelpers.disposedBy
import video.reface.apz.util.RefaceHelpers.refaceApp
import video.reface.apz.util.RefaceHelpers.sentryError
import video.reface.apz.util.RefaceHelpers.videoDir

class PromoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Passed to reface.promo by doSwap, so a caller must set it before swapping or -1 is sent.
     */
    var promoId = -1L
    /**
     * Set from the promo response before the result is downloaded.
     */
    var promoResultId = -1L
    private var resultFile: File? = null
    private var subs = CompositeDisposable()

    val promoResult = MutableLiveData<LiveResult<Uri>>()
    /**
     * A SingleSubject keeps only its first value, so later onSuccess calls from
     * PromoSwapStatusConsumer or from doSwap are ignored.
     */
    val swapsAllowed = SingleSubject.create<Boolean>()

    /**
     * The swap without an ad token: the account status decides between doSwap("") and the limit
     * failure (PromoSwapStatusConsumer); a failed status request posts its failure.
     */
    fun promoSwap() {
        promoResult.postValue(LiveResult.Loading())
        val reface = refaceApp(this).reface
        val subscription = reface.validAuth
            .flatMap { reface.requestAccountStatus(it) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess(PromoSwapStatusConsumer(this))
            .subscribe(PromoSwapNoopConsumer, PromoSwapErrorConsumer(this))
        disposedBy(subscription, subs)
    }

    fun doSwap(adtoken: String){
        promoResult.postValue(LiveResult.Loading())
        // A non-empty ad token alone counts as permission to swap.
        if(adtoken.isNotEmpty()){
            swapsAllowed.onSuccess(true)
        }
        // Only buying neither bro nor remove-ads gives a watermark. For example, buying only
        // remove-ads gives false.
        val watermark = !refaceApp(this).billing.broPurchased && !refaceApp(this).billing.removeAdsPurchased
        // An empty face id empties the Maybe below, so flatMapSingle signals
        // NoSuchElementException and the chain ends in the error handler.
        val subscription = Single.fromCallable{ refaceApp(this).prefs.selectedFaceId }
            .subscribeOn(Schedulers.io())
            .filter { it != "" }
            .flatMapSingle { refaceApp(this).faceVersionUpdater.checkVersionAndUploadFace(it) }
            .map { it.id }
            .flatMap { faceId ->
                refaceApp(this).reface.promo(faceId, promoId, watermark, adtoken)
            }
            .flatMap { promoResult ->
                promoResultId = promoResult.id
                SwapProcessor.runDownloading(promoResult.swapped_path, File(videoDir(refaceApp(this)), "reface.mp4"))
            }
            .retryWhen {
                // These flags are created once per doSwap call, so each kind of retry happens at
                // most once.
                var broSwapLimitRetried = false

                var swapRetried = false

                // Retries once after syncing purchases and once after revalidating the face version.
                it.flatMapSingle { error: Throwable ->

                    if (
                        error is FreeSwapsLimitException &&
                        refaceApp(this).billing.broPurchased &&
                        !error.isBro &&
                        !broSwapLimitRetried
                    ) {
                        // Billing says bro but the server does not. Syncing purchases and then
                        // resubscribing lets the request run again, and a sync error ends the
                        // swap. The default value only makes retryWhen resubscribe.
                        broSwapLimitRetried = true
                        refaceApp(this).syncPurchases().doOnError {
                            sentryError("${this::class.java.simpleName}", "error syncing purchases on promo FreeSwapsLimitException", it)
                        }.toSingleDefault(42)
                    } else if (error is AddNewFaceException && !swapRetried) {
                        swapRetried = true
                        // Its success resubscribes, which repeats checkVersionAndUploadFace and
                        // the promo request.
                        refaceApp(this).faceVersionUpdater.validateFaceVersionOnSwap()
                    } else {
                        // Any other error, or a repeat of an already retried one, ends the chain
                        // in the error handler.
                        Single.error(error)
                    }
                }
            }
            .subscribe(
                {
                    // Kept so that onCleared can delete the downloaded file.
                    resultFile = it
                    val uri = FileProvider.getUri(refaceApp(this), it)
                    promoResult.postValue(LiveResult.Success(uri))
                },
                {
                    // Same split as PromoSwapErrorConsumer: expected failures become breadcrumbs
                    // and the rest go to sentryError.
                    if (it is TimeoutException || it is UnknownHostException || it is FreeSwapsLimitException) {
                        breadcrumb("${this::class.java.simpleName}", "promo swap error: $it")
                    } else {
                        sentryError("${this::class.java.simpleName}", "promo swap", it)
                    }
                    promoResult.postValue(LiveResult.Failure(it))
                }
            )
        disposedBy(subscription, subs)
    }


    override fun onCleared() {
        subs.dispose()
        resultFile?.delete()
    }

    companion object {
        private val TAG = PromoViewModel::class.java.simpleName
    }
}
