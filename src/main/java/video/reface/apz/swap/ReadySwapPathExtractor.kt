/*
 * Returns the path of a ready swap. Any other result throws SwapNotReadyException, which
 * RetryAfterDelay turns into another status check.
 */
package video.reface.apz.swap

import io.reactivex.functions.Function
import video.reface.apz.reface.SwapResult

internal object ReadySwapPathExtractor : Function<SwapResult, String> {
    override fun apply(t: SwapResult): String {
        if (t !is SwapResult.Ready) throw SwapProcessor.SwapNotReadyException()
        return t.path
    }
}
