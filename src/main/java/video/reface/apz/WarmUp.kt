package video.reface.apz

import com.danikula.videocache.HttpProxyCacheServer
import com.github.davidmoten.rx2.Bytes
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable
import video.reface.apz.util.sentryError

/**
 * Started with the app: fills the caches that the first screens read (face images, promo banners,
 * the remote-config videos) and sends the swap model id to analytics.
 */
class WarmUp(val refaceApp: RefaceApp) {

    fun start() {
        refaceApp.db.faceDao().loadAll()
            .map(FaceListMapper)
            .flattenAsObservable { it }
            .filter(FaceImageFilter)
            .subscribeOn(Schedulers.io())
            .subscribe(FaceImagePrefetcher, FacesErrorReporter(this))
        refaceApp.homeRepo.modules
            .filter(PromoSuccessFilter)
            .map(PromoListExtractor)
            .map(PromoListMapper)
            .flatMapIterable { it }
            .filter(PromoModuleFilter)
            .subscribe(PromoBannerPrefetcher, PromoErrorReporter(this))
        Completable.fromAction(PopulateVideosAction(this))
            .andThen(Completable.fromAction(SetupAnalyticsAction(this)))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { sentryError(TAG, "error warming up", it) })
    }

    internal fun cacheUrl(httpCache: HttpProxyCacheServer, url: String) {
        // When httpCache.isCached(url) is true nothing is downloaded; otherwise the download reads
        // from the URL returned by httpCache.getProxyUrl.
        if (!httpCache.isCached(url)) {
            val proxyUrl = httpCache.getProxyUrl(url)
            // Reads the whole file through the cache proxy so that it gets stored; the bytes are discarded
            val download: Flowable<ByteArray> = Flowable.using(
                    Callable { FirebasePerfUrlConnection.openStream(URL(proxyUrl)) },
                    Function { stream: InputStream -> Bytes.from(stream, 8192) },
                    Consumer { stream: InputStream -> stream.close() })
            // Downloaded bytes and any error are ignored, so a failed download neither throws here
            // nor reaches a reporter.
            // The stream is opened only once this subscription is made, and the subscriber is not
            // kept.
            download.subscribeOn(Schedulers.io())
                .subscribe({ }, { })
        }
    }

    companion object {
        private val TAG = WarmUp::class.java.simpleName
    }
}
