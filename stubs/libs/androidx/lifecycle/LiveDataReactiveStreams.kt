// Stand-in for androidx.lifecycle:lifecycle-reactivestreams, which the registry here does not
// serve (no version). Only fromPublisher, which the app calls: the publisher is subscribed while
// the LiveData has an active observer, each item is posted, and the subscription is cancelled
// when the last observer goes. An error is rethrown on the main thread, as the library does.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

object LiveDataReactiveStreams {

    @JvmStatic
    fun <T> fromPublisher(publisher: Publisher<T>): LiveData<T> = StreamLiveData(publisher)
}

/** Holds the latest item of [source]; one subscription for each time it turns active. */
private class StreamLiveData<T>(private val source: Publisher<T>) : LiveData<T>() {
    private var link: Link? = null

    override fun onActive() {
        val fresh = Link()
        link = fresh
        source.subscribe(fresh)
    }

    override fun onInactive() {
        link?.drop()
        link = null
    }

    /** One active period's subscriber; dropped, it cancels its subscription, even a late one. */
    private inner class Link : Subscriber<T> {
        private var upstream: Subscription? = null
        private var dropped = false

        override fun onSubscribe(s: Subscription) {
            val keep = synchronized(this) { (!dropped && upstream == null).also { if (it) upstream = s } }
            if (keep) s.request(Long.MAX_VALUE) else s.cancel()
        }

        override fun onNext(item: T) = postValue(item)

        override fun onError(error: Throwable) {
            Handler(Looper.getMainLooper()).post {
                throw IllegalStateException("a publisher behind fromPublisher failed; handle its errors before LiveData", error)
            }
        }

        override fun onComplete() {}

        fun drop() {
            val s = synchronized(this) { dropped = true; upstream }
            s?.cancel()
        }
    }
}
