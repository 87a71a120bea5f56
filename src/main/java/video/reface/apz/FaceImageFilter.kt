/*
 * Lets through only faces with a non-empty imageUrl for prefetching.
 */
package video.reface.apz

import io.reactivex.functions.Predicate
import video.reface.apz.data.Face

object FaceImageFilter : Predicate<Face> {
    override fun test(t: Face): Boolean {
        return t.imageUrl.length > 0
    }
}
