/*
 * Reports a purchase-sync failure through RefaceHelpers.sentryError, tagged with the processor's
 * class name. It only logs, so the error still ends the retry.
 */
package video.reface.apz.swap

import video.reface.apz.util.RefaceHelpers
import io.reactivex.functions.Consumer

internal class SyncPurchasesErrorLogger(private val retryMapper: SwapErrorRetryMapper) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val processor = retryMapper.handler.processor
        RefaceHelpers.sentryError(processor.javaClass.simpleName, "error syncing purchases on swap FreeSwapsLimitException", t)
    }
}
