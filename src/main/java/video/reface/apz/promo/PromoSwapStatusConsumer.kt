/*
 * Acts on the account status that promoSwap fetched. It logs an analytics event when the server's
 * bro flag disagrees with local billing and completes swapsAllowed with allow_swap. It then either
 * posts a FreeSwapsLimitException carrying the recovery times or starts doSwap without an ad
 * token.
 */
package video.reface.apz.promo

import io.reactivex.functions.Consumer
import video.reface.apz.reface.AccountStatus
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.util.LiveResult
import video.reface.apz.util.RefaceHelpers.refaceApp

class PromoSwapStatusConsumer(private val viewModel: PromoViewModel) : Consumer<AccountStatus> {
    override fun accept(accountStatus: AccountStatus) {
        if(accountStatus.is_bro != refaceApp(viewModel).billing.broPurchased){
            refaceApp(viewModel).analytics.logEvent("bro_status_mismatch",
                "instance_user_id" to refaceApp(viewModel).instanceId.id
            )
        }
        viewModel.swapsAllowed.onSuccess(accountStatus.allow_swap)
        // A bro account goes on to doSwap even when allow_swap is false, and only a non-bro
        // account without an allowed swap gets the limit failure.
        if (!accountStatus.allow_swap && !accountStatus.is_bro) {
            viewModel.promoResult.postValue(
                LiveResult.Failure(
                    FreeSwapsLimitException(
                        accountStatus.is_bro,
                        accountStatus.swap_limits.recovery_time.next_recovery,
                        accountStatus.swap_limits.recovery_time.full_recovery
                    )
                )
            )
        } else {
            viewModel.doSwap("")
        }
    }
}
