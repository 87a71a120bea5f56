/*
 * Decides, for each swap error, whether a recovery runs. A value emitted here makes retryWhen
 * resubscribe the swap, and an error ends the retries.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import video.reface.apz.reface.AddNewFaceException
import video.reface.apz.reface.FreeSwapsLimitException

internal class SwapErrorRetryMapper(
    val handler: SwapErrorHandler,
    private val broSwapLimitRetried: Ref.BooleanRef,
    private val swapRetried: Ref.BooleanRef
) : Function<Throwable, Single<out Any>> {
    override fun apply(t: Throwable): Single<out Any> {
        // This applies only when billing shows bro was purchased but the limit error is not marked
        // isBro.
        if (t is FreeSwapsLimitException && handler.processor.refaceApp.billing.broPurchased && !t.isBro) {
            if (!broSwapLimitRetried.element) {
                broSwapLimitRetried.element = true

                // doOnError only logs the failure, so a sync failure still ends the swap with that
                // error. A successful sync emits Unit, which triggers one retry.
                return handler.processor.refaceApp.syncPurchases()
                    .doOnError(SyncPurchasesErrorLogger(this))
                    .toSingleDefault(Unit)
            }
        }
        // Face versions are validated once, and that Single's outcome decides whether the swap is
        // retried.
        if (t is AddNewFaceException) {
            if (!swapRetried.element) {
                swapRetried.element = true

                return handler.processor.refaceApp.faceVersionUpdater.validateFaceVersionOnSwap()
            }
        }
        // Any other error, and a second occurrence of either case above, ends the retries with the
        // original error.
        return Single.error(t)
    }
}
