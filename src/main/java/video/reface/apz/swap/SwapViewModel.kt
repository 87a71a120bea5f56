/*
 * Runs a face swap for one video and publishes three results, an mp4, a gif and a story video, as
 * LiveResult values in LiveData. The mp4 chain checks each face image, requests the swap and
 * downloads the result. It is replayed so that the gif chain can build on it without starting a
 * second swap, and the story chain builds on the gif chain in the same way. swap checks the
 * account status first and then either calls doSwap or fails the mp4 result. Every delivered file
 * is tracked in resultFiles, and onCleared deletes those files after disposing the subscriptions.
 */
package video.reface.apz.swap

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import video.reface.apz.FileProvider
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError
import video.reface.apz.util.videoDir
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.util.LiveResult

class SwapViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val TAG: String = SwapViewModel::class.java.simpleName
    }

    /**
     * Gets Loading as soon as doSwap starts, then Success with the file's Uri or Failure with the
     * error; swap can also post a Failure here without calling doSwap.
     */
    val swapMp4: MutableLiveData<LiveResult<Uri>> = MutableLiveData()

    val swapGif: MutableLiveData<LiveResult<Uri>> = MutableLiveData()

    val swapStory: MutableLiveData<LiveResult<Uri>> = MutableLiveData()

    /**
     * Receives the wait time that requestSwap emits through the mp4time subject.
     */
    val swapTimeToWait = MutableLiveData<Int>()

    /**
     * Holds every output file delivered to a subscriber, so that onCleared can delete it.
     */
    var resultFiles = ArrayList<File>()

    val disposable = CompositeDisposable()

    /**
     * As a SingleSubject it keeps only the first value it gets, so whichever of doSwap or swap
     * reports first decides the value.
     */
    val swapsAllowed = SingleSubject.create<Boolean>()

    fun doSwap(videoToSwap: VideoToSwap, adToken: String) {
        // A non-empty ad token allows the swap outright; the empty token that swap passes leaves
        // the value to be set by the account check.
        if (adToken.isNotEmpty()) {
            swapsAllowed.onSuccess(true)
        }
        // Ads are shown unless either purchase is present, so buying only one of them is enough to
        // hide them.
        val showAds = !(refaceApp().billing.broPurchased || refaceApp().billing.removeAdsPurchased)
        val swapProcessor = refaceApp().swapProcessor
        // The output names are fixed inside videoDir, so a second doSwap writes to the same files
        // as the first.
        val reface = File(swapProcessor.refaceApp.videoDir(), "reface.mp4")
        val reface_gif = reface.resolveSibling("reface.gif")
        val reface_8x16 = reface.resolveSibling("reface8x16.mp4")
        val reface_story = reface.resolveSibling("reface-story.mp4")

        val videoId = videoToSwap.videoId
        val faces = videoToSwap.mapForSwap

        // Holds the face map and is replaced by the checked map once every entry has passed
        // checkImageBeforeSwap.
        val face = AtomicReference(faces)

        //mp4
        val mp4time = SingleSubject.create<Int>()
        // replay(1).autoConnect() shares one result between all subscribers
        val mp4Rx = Observable.fromIterable(face.get().entries)
                .subscribeOn(Schedulers.io())
                .flatMap { swapProcessor.checkImageBeforeSwap(it) }
                .reduce(LinkedHashMap<String, Array<String>>()) { map, entry -> map.apply { put(entry.first, entry.second) } }
                .map { it.toMap() }
                .doOnSuccess { face.set(it) }
                .flatMap { swapProcessor.requestSwap(it, mp4time, videoId, showAds, adToken) }
                .flatMap { downloadMp4(it, reface) }
                .observeOn(Schedulers.io())
                .doOnError { reface.delete() }
                .retryWhen { swapProcessor.retryOnError(it) }
                .toObservable()
                .replay(1)
                .autoConnect()
                .singleOrError()

        // gif
        val gifRx = mp4Rx
                .onErrorResumeNext(Single.error<File>(SwapProcessor.DoNotLogThisUpstreamError()))
                .flatMap { convertToGif(reface, reface_gif) }
                .toObservable()
                .replay(1)
                .autoConnect()
                .singleOrError()

        // story
        val storyRx = gifRx
                .onErrorResumeNext(StoryErrorFallback(reface_gif))
                .flatMap { swapProcessor.createStory(reface, reface_8x16, reface_story) }

        // Loading is posted before subscribing, so observers see it before any result or error
        // arrives.
        swapMp4.postValue(LiveResult.Loading())

        mp4Rx
                .subscribe({ resultFile ->
                    resultFiles.add(resultFile)
                    // The file is recorded before its Uri is posted, so onCleared can delete it
                    // even if no observer ever reads the Uri.
                    val uri = FileProvider.getUri(refaceApp(), resultFile)
                    swapMp4.postValue(LiveResult.Success(uri))
                }, { error ->
                    if (error is TimeoutException || error is UnknownHostException
                        || (error is FreeSwapsLimitException)) {
                        // Timeouts, unknown hosts and the free swap limit are expected failures
                        // and only leave a breadcrumb; any other error is reported through
                        // sentryError.
                        breadcrumb(this.javaClass.simpleName, "error swapping $error")
                    } else {
                        sentryError(this.javaClass.simpleName, "error swapping", error)
                    }
                    swapMp4.postValue(LiveResult.Failure(error))
                })
                .disposedBy(disposable)

        swapGif.postValue(LiveResult.Loading())
        // An mp4 failure reaches this subscriber as DoNotLogThisUpstreamError, so it is not
        // reported a second time here.
        gifRx
                .subscribe({ resultFile ->
                    resultFiles.add(resultFile)
                    val uri = FileProvider.getUri(refaceApp(), resultFile)
                    swapGif.postValue(LiveResult.Success(uri))

                }, { error ->
                    if (error !is SwapProcessor.DoNotLogThisUpstreamError) {
                        sentryError(this.javaClass.simpleName, "error converting to gif", error)
                    }
                    swapGif.postValue(LiveResult.Failure(error))
                })
                .disposedBy(disposable)

        swapStory.postValue(LiveResult.Loading())
        // A gif failure is replaced with the gif file, so the story is still built from the mp4;
        // a failed mp4 fails the story too.
        storyRx
                .subscribe({ resultFile ->
                    resultFiles.add(resultFile)
                    val uri = FileProvider.getUri(refaceApp(), resultFile)
                    swapStory.postValue(LiveResult.Success(uri))

                }, { error ->
                    if (error !is SwapProcessor.DoNotLogThisUpstreamError) {
                        sentryError(this.javaClass.simpleName, "error converting to story", error)
                    }
                    swapStory.postValue(LiveResult.Failure(error))
                })
                .disposedBy(disposable)

        // requestSwap is given this subject so that it can report how long to wait; its errors are
        // only reported unless they are DoNotLogThisUpstreamError.
        mp4time
                .subscribe({
                    swapTimeToWait.postValue(it)
                }, { error ->
                    if (error !is SwapProcessor.DoNotLogThisUpstreamError) {
                        sentryError(this.javaClass.simpleName, "error count time to wait mp4", error)
                    }
                })
                .disposedBy(disposable)
    }

    /**
     * Downloads the swap result at url into file; a failed download leaves no file.
     */
    fun downloadMp4(url: String, file: File): Single<File> =
        DownloadMp4Mapper(file).apply(url).doOnError(DeleteMp4OnError(file))

    /**
     * Makes the gif beside the mp4; a failed conversion leaves no gif.
     */
    fun convertToGif(mp4: File, gif: File): Single<File> = GifConverter(mp4, gif).apply(mp4)

    override fun onCleared() {
        // The subscriptions are disposed first, so no stream is still adding to resultFiles while
        // its files are deleted.
        disposable.dispose()
        resultFiles.forEach { it.delete() }
    }

    fun swap(videoToSwap: VideoToSwap) {
        val reface = refaceApp().reface
        // Gets a valid auth first and then uses it to ask for the account status.
        val accountSub = reface.validAuth
                .flatMap { reface.requestAccountStatus(it) }
                .doOnSuccess {
                    // A mismatch between the server's is_bro flag and the local purchase is logged
                    // together with the instance id.
                    val broMismatch = it.is_bro != refaceApp().billing.broPurchased
                    if (broMismatch) {
                        refaceApp().analytics.logEvent("bro_status_mismatch", "instance_user_id" to refaceApp().instanceId.id)
                    }
                    swapsAllowed.onSuccess(it.allow_swap)
                    // A bro account swaps even when allow_swap is false. Otherwise only the mp4
                    // result fails, carrying the next and full recovery times, and the gif and
                    // story results are left unset.
                    if (it.allow_swap || it.is_bro) {
                        doSwap(videoToSwap, "")
                    } else {
                        swapMp4.postValue(LiveResult.Failure(
                                FreeSwapsLimitException(
                                        isBro = it.is_bro,
                                        nextRecovery = it.swap_limits.recovery_time.next_recovery,
                                        fullRecovery = it.swap_limits.recovery_time.full_recovery
                                )))
                    }
                }
                // the status is handled in doOnSuccess; an error allows no swap and fails the mp4 result
                .subscribe({ }, { swapsAllowed.onSuccess(false); swapMp4.postValue(LiveResult.Failure(it)) })
        // Tied to the same disposable as the swap streams, so onCleared also cancels a pending
        // account check.
        accountSub.disposedBy(disposable)
    }
}
