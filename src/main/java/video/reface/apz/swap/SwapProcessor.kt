package video.reface.apz.swap

import com.github.davidmoten.rx2.RetryWhen
import video.reface.apz.util.RefaceHelpers
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.io.FileOutputStream
import java.util.AbstractMap
import java.util.concurrent.TimeUnit
import okhttp3.internal.closeQuietly
import org.reactivestreams.Publisher
import video.reface.apz.RefaceApp
import video.reface.apz.util.HttpException
import video.reface.apz.util.RxHttp

class SwapProcessor(val refaceApp: RefaceApp) {

    /**
     * Re-uploads the entry's faces whose version is old, and emits the person id with the face
     * ids to swap in.
     */
    fun checkImageBeforeSwap(entry: Map.Entry<String, Array<String>>): Observable<Pair<String, Array<String>>> =
        EntryToFacesMapper(this).apply(AbstractMap.SimpleEntry(entry)).toObservable()

    /**
     * Requests the swap and emits the result's url once it is ready; the time the server asks to
     * wait goes to timeToWait.
     */
    fun requestSwap(
        faces: Map<String, Array<String>>,
        timeToWait: SingleSubject<Int>,
        videoId: String,
        watermark: Boolean,
        adToken: String
    ): Single<String> = SwapRequester(this, timeToWait, videoId, watermark, adToken).apply(MapCopier.apply(faces))

    /**
     * For retryWhen: each recovery the swap has (sync purchases, faces of a new version) is
     * tried once, then the error passes.
     */
    fun retryOnError(errors: Flowable<Throwable>): Publisher<Any> = SwapErrorHandler(this).apply(errors)

    /**
     * Makes the story video (a 9:18 frame, at least 10 s long) from the swap's mp4.
     */
    fun createStory(fileMp4: File, file8x16: File, fileStory: File): Single<File> =
        StoryBuilder(this, fileMp4, file8x16, fileStory).apply(fileMp4)
    companion object {
        private val TAG: String = SwapProcessor::class.java.simpleName

        /**
         * Emits fileMp4 once url is copied into it. Retries up to 5 times, waiting 1, 1.5, 2.25,
         * 3.4 then 5.1 s (factor 1.5, cap 10 s).
         */
        fun runDownloading(url: String, fileMp4: File): Single<File> =
            RxHttp()
                .getInputStream(url)
                .subscribeOn(Schedulers.io())
                .map {
                    // Created inside map, so every retry reopens and truncates the file rather
                    // than appending to an earlier attempt.
                    val out = FileOutputStream(fileMp4)
                    try {
                        it.copyTo(out)
                    } finally {
                        it.closeQuietly()
                        out.closeQuietly()
                    }
                    fileMp4
                }
                .let { source ->
                    // Client errors (4xx) are not retried
                    val strategy = RetryWhen
                        .action { RefaceHelpers.breadcrumb(javaClass.simpleName, "retrying getBytes: ${it.throwable()}") }
                        .retryIf { !(it is HttpException && it.code in 400..499) }
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .maxRetries(5)
                        .build()
                    source.retryWhen(strategy)
                }
                .let { RefaceHelpers.timeout(it, 120, TimeUnit.SECONDS, "fetch swap result video") }
    }

    class DoNotLogThisUpstreamError : Exception()
    class SwapNotReadyException : Exception()
}
