/*
 * Keeps only HomeModulePromo modules, so the cast in PromoBannerPrefetcher succeeds for each
 * module passed on.
 */
package video.reface.apz

import io.reactivex.functions.Predicate
import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModulePromo

object PromoModuleFilter : Predicate<HomeModule<*>> {
    override fun test(t: HomeModule<*>): Boolean {
        return t is HomeModulePromo
    }
}
