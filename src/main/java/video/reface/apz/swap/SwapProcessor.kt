package video.reface.apz.swap

import com.github.davidmoten.rx2.RetryWhen
import video.reface.apz.util.RefaceHelpers as h
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.internal.closeQuietly
import video.reface.apz.RefaceApp
import video.reface.apz.util.HttpException
import video.reface.apz.util.RxHttp

class SwapProcessor(val refaceApp: RefaceApp) {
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
                        .action { h.breadcrumb(javaClass.simpleName, "retrying getBytes: ${it.throwable()}") }
                        .retryIf { !(it is HttpException && it.code in 400..499) }
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .maxRetries(5)
                        .build()
                    source.retryWhen(strategy)
                }
                .let { h.timeout(it, 120, TimeUnit.SECONDS, "fetch swap result video") }
    }

    class DoNotLogThisUpstreamError : Exception()
    class SwapNotReadyException : Exception()
}
