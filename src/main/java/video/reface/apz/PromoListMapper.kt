package video.reface.apz

import k0.b.a0.g
import video.reface.apz.reface.HomeModule

object PromoListMapper : g<List<HomeModule>, List<HomeModule>> {
    /**
     * Identity mapping that returns the same list instance without copying or filtering it.
     */
    override fun apply(t: List<HomeModule>): List<HomeModule> {
        return t
    }
}
