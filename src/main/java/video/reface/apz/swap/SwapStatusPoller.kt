/*
 * Turns the first swap result into the final path. A ready result gives its path at once, and a
 * processing result starts polling the swap's status.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import io.reactivex.subjects.SingleSubject
import video.reface.apz.reface.SwapResult

internal class SwapStatusPoller(
    private val processor: SwapProcessor,
    private val timeToWaitMp4: SingleSubject<Int>
) : Function<SwapResult, Single<String>> {
    override fun apply(t: SwapResult): Single<String> {
        return when (t) {
            is SwapResult.Processing -> {
                // Publishes the wait time. A SingleSubject keeps only its first value, so any
                // later calls are ignored.
                timeToWaitMp4.onSuccess(t.timeToWait)
                // delaySubscription sits below retryWhen, so it applies once: with a timeToWait of
                // 30, the first check runs after 30 s. After that, each not-ready reply waits one
                // more second.
                processor.refaceApp.reface
                    .checkStatus(t.swapId)
                    .map(ReadySwapPathExtractor)
                    .retryWhen(RetryAfterDelay)
                    .delaySubscription(t.timeToWait.toLong(), TimeUnit.SECONDS)
            }
            is SwapResult.Ready -> Single.just(t.path)
        }
    }
}
