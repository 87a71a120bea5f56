/*
 * Drops every LiveResult that is not Success, so PromoListExtractor's cast downstream only sees
 * Success values.
 */
package video.reface.apz

import io.reactivex.functions.Predicate
import video.reface.apz.reface.HomeModule
import video.reface.apz.util.LiveResult

object PromoSuccessFilter : Predicate<LiveResult<List<HomeModule<*>>>> {
    override fun test(t: LiveResult<List<HomeModule<*>>>): Boolean {
        return t is LiveResult.Success
    }
}
