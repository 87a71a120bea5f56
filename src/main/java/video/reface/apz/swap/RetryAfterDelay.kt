/*
 * A retryWhen handler for status polling: each not-ready error resubscribes the check after one
 * second. Any other error fails the poll immediately, because delay does not hold back errors.
 */
package video.reface.apz.swap

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher

internal object RetryAfterDelay : Function<Flowable<Throwable>, Publisher<Int>> {
    override fun apply(t: Flowable<Throwable>): Publisher<Int> = t
        .flatMap(NotReadyRetryMapper)
        .delay(1, TimeUnit.SECONDS)
}
