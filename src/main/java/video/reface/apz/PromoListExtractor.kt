package video.reface.apz

import k0.b.a0.g
import video.reface.apz.reface.HomeModule
import video.reface.apz.util.LiveResult

object PromoListExtractor : g<LiveResult<List<HomeModule>>, List<HomeModule>> {
    override fun apply(t: LiveResult<List<HomeModule>>): List<HomeModule> {
        // This is an unchecked cast, so it throws ClassCastException unless PromoSuccessFilter ran
        // first.
        return (t as LiveResult.Success).value
    }
}
