/*
 * A retryWhen handler for the swap. Each subscription to the error flow gets fresh flags, which
 * are shared by every error of that flow. SwapErrorRetryMapper handles each error: its success
 * resubscribes the swap, and its error ends it.
 */
package video.reface.apz.swap

import io.reactivex.Flowable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import org.reactivestreams.Publisher

internal class SwapErrorHandler(val processor: SwapProcessor) : Function<Flowable<Throwable>, Publisher<Any>> {
    override fun apply(t: Flowable<Throwable>): Publisher<Any> {
        // Each recovery is attempted at most once
        val broSwapLimitRetried = Ref.BooleanRef()
        broSwapLimitRetried.element = false
        val swapRetried = Ref.BooleanRef()
        swapRetried.element = false
        return t.flatMapSingle(SwapErrorRetryMapper(this, broSwapLimitRetried, swapRetried))
    }
}
