/*
 * Unwraps the module list from a LiveResult.Success; any other result throws on the cast, so
 * PromoSuccessFilter must run first.
 */
package video.reface.apz

import io.reactivex.functions.Function
import video.reface.apz.reface.HomeModule
import video.reface.apz.util.LiveResult

object PromoListExtractor : Function<LiveResult<List<HomeModule<*>>>, List<HomeModule<*>>> {
    override fun apply(t: LiveResult<List<HomeModule<*>>>): List<HomeModule<*>> {
        return (t as LiveResult.Success).value
    }
}
