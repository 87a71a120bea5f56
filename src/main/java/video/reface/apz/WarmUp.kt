package video.reface.apz

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import g0.h.a.f
import k0.b.b0.b.b
import k0.b.b0.e.b.c0_2
import k0.b.b0.e.b.m
import k0.b.b0.e.b.r
import k0.b.b0.h.c
import k0.b.g0.a
import k0.b.h
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable

class WarmUp(val refaceApp: RefaceApp) {

    internal fun cacheUrl(httpCache: f, url: String) {
        // When httpCache.e(url) is true nothing is downloaded; otherwise the download reads from
        // the URL returned by httpCache.c.
        if (!httpCache.e(url)) {
            val proxyUrl = httpCache.c(url)
            // Reads the whole file through the cache proxy so that it gets stored; the bytes are discarded
            val download: h<ByteArray> = h.r(
                    Callable { FirebasePerfUrlConnection.openStream(URL(proxyUrl)) },
                    { stream: InputStream -> h.k(g0.k.a.a.a(8192, stream)) },
                    { stream: InputStream -> stream.close() })
            val scheduler = a.c
            b.b(scheduler, "scheduler is null")
            b.b(scheduler, "scheduler is null")
            val subscribedOn = c0_2(download, scheduler, true)
            val flowable: h<ByteArray> = r(subscribedOn)
            // Downloaded bytes and any error are ignored, so a failed download neither throws here
            // nor reaches a reporter.
            val onNext = k0.b.a0.f<ByteArray> { }
            val onError = k0.b.a0.f<Throwable> { }
            val onComplete = k0.b.b0.b.a.c
            val onSubscribe = m.INSTANCE
            b.b(onNext, "onNext is null")
            b.b(onError, "onError is null")
            b.b(onComplete, "onComplete is null")
            b.b(onSubscribe, "onSubscribe is null")
            val subscriber = c(onNext, onError, onComplete, onSubscribe)
            // The stream is opened only once this subscription is made, and the subscriber is not
            // kept.
            flowable.o(subscriber)
        }
    }

    companion object {
        private val TAG = WarmUp::class.java.simpleName
    }
}
