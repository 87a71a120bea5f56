package androidx.lifecycle

import androidx.arch.core.executor.ArchTaskExecutor
import java.util.concurrent.atomic.AtomicReference
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Stand-in for androidx.lifecycle:lifecycle-reactivestreams, which the registry here does not
 * serve (no version). Only fromPublisher, which the app calls: the publisher is subscribed while
 * the LiveData has an active observer, each item is posted, and the subscription is cancelled
 * when the last observer goes. An error is rethrown on the main thread, as the library does.
 */
object LiveDataReactiveStreams {

    @JvmStatic
    fun <T> fromPublisher(publisher: Publisher<T>): LiveData<T> = PublisherLiveData(publisher)

    private class PublisherLiveData<T>(private val publisher: Publisher<T>) : LiveData<T>() {
        private val subscriber = AtomicReference<LiveDataSubscriber?>()

        override fun onActive() {
            super.onActive()
            val s = LiveDataSubscriber()
            subscriber.set(s)
            publisher.subscribe(s)
        }

        override fun onInactive() {
            super.onInactive()
            subscriber.getAndSet(null)?.cancelSubscription()
        }

        inner class LiveDataSubscriber : AtomicReference<Subscription?>(), Subscriber<T> {
            override fun onSubscribe(s: Subscription) {
                if (compareAndSet(null, s)) s.request(Long.MAX_VALUE) else s.cancel()
            }

            override fun onNext(item: T) {
                postValue(item)
            }

            override fun onError(ex: Throwable) {
                subscriber.compareAndSet(this, null)
                ArchTaskExecutor.getInstance().executeOnMainThread {
                    throw RuntimeException(
                        "LiveData does not handle errors. Errors from publishers should be handled " +
                            "upstream and propagated as state", ex
                    )
                }
            }

            override fun onComplete() {
                subscriber.compareAndSet(this, null)
            }

            fun cancelSubscription() {
                get()?.cancel()
            }
        }
    }
}
