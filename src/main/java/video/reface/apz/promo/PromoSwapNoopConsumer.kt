/*
 * Empty success handler, because promoSwap already handles the account status in its doOnSuccess
 * step.
 */
package video.reface.apz.promo

import io.reactivex.functions.Consumer
import video.reface.apz.reface.AccountStatus

object PromoSwapNoopConsumer : Consumer<AccountStatus> {
    override fun accept(accountStatus: AccountStatus) {}

}
