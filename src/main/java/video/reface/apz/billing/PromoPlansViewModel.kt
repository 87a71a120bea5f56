/*
 * Runs one face swap on a video picked from remote config, then downloads the result, writes it to
 * a cache file and exposes it as a Uri through the video LiveData. The chain starts lazily on the
 * first read of video and is kept in disposable, which onCleared disposes before deleting
 * resultFile. A swap either returns a ready path at once or a swap id that is polled until ready,
 * and that path is then fetched over HTTP with retries. Observers get the file Uri on success or
 * null on any error.
 */
package video.reface.apz.billing

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Request
import video.reface.apz.Config
import video.reface.apz.StandaloneGif
import video.reface.apz.reface.SwapResult
import video.reface.apz.util.HttpException
import video.reface.apz.util.RxHttp
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import video.reface.apz.util.timeout

class PromoPlansViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Fixed cache path shared by every run; it is overwritten on success and deleted on error and
     * in onCleared.
     */
    val resultFile = File(refaceApp().cacheDir, "onboarding-swap.mp4")
    var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        resultFile.delete()
    }

    /**
     * Lazy, so the swap chain is built and subscribed only once, however many times video is read.
     */
    val video: LiveData<Uri> by lazy {
        MutableLiveData<Uri>().also { mutableLiveData ->
            val selectedFaceId = refaceApp().prefs.selectedFaceId
            val gif = getOnboardingGif()
            val asyncSwapAbTestEnabled = refaceApp().config
                    .remoteConfig.getBoolean("android_use_async_swaps")

            // With an empty face id nothing is subscribed, so the LiveData never receives a value.
            if (selectedFaceId != "") {
                breadcrumb(javaClass.simpleName, "starting swap on onboarding/weekly promo activity")
                disposable = refaceApp().reface
                    .swapVideo(
                        videoId = gif.videoId,
                        faceIdsToPersonIds = mapOf(gif.personId to arrayOf(selectedFaceId)),
                        watermark = false,
                        asyncSwapAbTestEnabled = asyncSwapAbTestEnabled,
                        adToken = ""
                    )
                    .flatMap {
                        // A ready result passes its path straight on; a processing one starts
                        // polling by swap id.
                        when (it) {
                            is SwapResult.Ready -> {
                                Single.just(it.path)
                            }
                            is SwapResult.Processing -> {
                                // the first poll waits the server's time to wait (delaySubscription)
                                refaceApp().reface.checkStatus(it.swapId)
                                    .map {
                                        // Any status other than Ready becomes
                                        // SwapNotReadyException, which the retryWhen below turns
                                        // into another poll. Example: timeToWait 3 gives a first
                                        // poll at about 3 s, then one each second after every
                                        // not-ready answer; any other error ends the chain.
                                        it as? SwapResult.Ready ?: throw SwapNotReadyException()
                                    }.map {
                                        it.path
                                    }.retryWhen { errors ->
                                        // polls the status again every second while the swap is not ready
                                        errors.flatMap { e ->
                                            if (e is SwapNotReadyException) Flowable.just(42)
                                            else Flowable.error<Int>(e)
                                        }.delay(1, TimeUnit.SECONDS)
                                    }.delaySubscription(it.timeToWait.toLong(), TimeUnit.SECONDS)
                            }
                        }
                    }
                    .flatMap {
                        // Downloads the result path, and a null body gives an empty array.
                        // RetryWhen retries up to 5 times, one second apart, but skips 4xx
                        // HttpExceptions: a 404 fails at once, while a 503 is tried up to 6 times
                        // in all.
                        RxHttp().send(
                            Request.Builder().url(it).build()
                        ).map { response -> response.body?.bytes() ?: ByteArray(0) }
                            .subscribeOn(Schedulers.io())
                            .retryWhen(
                                RetryWhen
                                    .action { breadcrumb(javaClass.simpleName, "retrying getBytes: ${it.throwable()}") }
                                    // client errors are not retried
                                    .retryIf { e -> !(e is HttpException && e.code in 400..499) }
                                    .delay(1, TimeUnit.SECONDS)
                                    .maxRetries(5)
                                    .build()
                            )
                            .timeout(TIMEOUT_SECONDS,  TimeUnit.SECONDS, "fetch onboarding screen swap result video")
                    }
                    .observeOn(Schedulers.io())
                    .map {
                        // Runs on the io scheduler because of observeOn above; the output stream
                        // truncates any earlier contents.
                        resultFile.outputStream().use { fos -> fos.write(it) }
                        resultFile
                    }
                    .map {
                        Uri.fromFile(resultFile)
                    }
                    .timeout(TIMEOUT_GLOBAL_SECONDS,  TimeUnit.SECONDS, "onboarding screen swap video")
                    .doOnError { e ->
                        when {
                            // Timeouts and unknown hosts are only logged as breadcrumbs; every
                            // other error is reported through sentryError.
                            e is TimeoutException || e is UnknownHostException ->
                                breadcrumb(this.javaClass.simpleName,"error onboarding swap1 $e")

                            else -> sentryError(this.javaClass.simpleName, "error onboarding swap2", e)
                        }
                    }
                    .doOnError {
                        resultFile.delete()
                    }
                    .subscribe({
                        mutableLiveData.postValue(it)
                    }, {
                        // Null is how observers learn of a failure, since the success path always
                        // posts a Uri.
                        mutableLiveData.postValue(null)
                    })

            }
        }
    }

    /**
     * Parses the onboarding_screen_gif JSON from remote config; !! turns a null parse into an
     * exception, so any failure is reported and Config.defaultOnboardingGif is returned instead.
     */
    private fun getOnboardingGif(): StandaloneGif {
        val rawConfig = refaceApp().config.remoteConfig.getString("onboarding_screen_gif")
        return try {
            Config.gson.fromJson(rawConfig, StandaloneGif::class.java)!!
        } catch (t: Throwable) {
            sentryError(Config::class.java.simpleName, "cannot parse remote config parameter onboarding_screen_gif", t)
            Config.defaultOnboardingGif
        }
    }

    companion object {
        const val TIMEOUT_GLOBAL_SECONDS = 15L
        const val TIMEOUT_SECONDS = 10L
    }
    /**
     * Marker exception thrown while the swap is still processing; only it makes the status poll
     * retry.
     */
    class SwapNotReadyException: Exception()
}
