package video.reface.apz.swap

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

// A not-ready swap emits an item to trigger another status check; other errors end the retries.
internal object NotReadyRetryMapper : Function<Throwable, Publisher<Int>> {
    override fun apply(error: Throwable): Publisher<Int> {
        // retryWhen ignores the emitted value; only the emission itself causes a resubscribe.
        return when (error) {
            is SwapProcessor.SwapNotReadyException -> Flowable.just(42)
            else -> Flowable.error(error)
        }
    }
}
