/*
 * Handles a failed account-status request from promoSwap. Timeout, unknown-host and
 * free-swap-limit failures are only logged as breadcrumbs, and any other error is reported through
 * sentryError.
 */
package video.reface.apz.promo

import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.util.LiveResult
import video.reface.apz.util.RefaceHelpers.breadcrumb
import video.reface.apz.util.RefaceHelpers.sentryError

class PromoSwapErrorConsumer(private val viewModel: PromoViewModel) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is TimeoutException || e is UnknownHostException || e is FreeSwapsLimitException) {
            breadcrumb(
                "${viewModel::class.java.simpleName}",
                "promo accountStatus $e"
            )
        } else {
            sentryError("${viewModel::class.java.simpleName}", "promo accountStatus", e)
        }
        // Posted in both branches, so observers of promoResult leave the Loading state that
        // promoSwap set.
        viewModel.promoResult.postValue(LiveResult.Failure(e))
    }
}
