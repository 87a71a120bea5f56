/*
 * Returns the given module list itself, unchanged, as an identity mapping step.
 */
package video.reface.apz

import io.reactivex.functions.Function
import video.reface.apz.reface.HomeModule

object PromoListMapper : Function<List<HomeModule<*>>, List<HomeModule<*>>> {
    override fun apply(t: List<HomeModule<*>>): List<HomeModule<*>> {
        return t
    }
}
