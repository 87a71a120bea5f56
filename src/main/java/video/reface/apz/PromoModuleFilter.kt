package video.reface.apz

import k0.b.a0.h
import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModulePromo

object PromoModuleFilter : h<HomeModule> {
    override fun test(t: HomeModule): Boolean {
        // Only promo modules pass, which the cast in PromoBannerPrefetcher relies on.
        return t is HomeModulePromo
    }
}
