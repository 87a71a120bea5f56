/*
 * Reduces an uploaded face to the id that goes into the swap.
 */
package video.reface.apz.swap

import io.reactivex.functions.Function
import video.reface.apz.data.Face

internal object FaceIdMapper : Function<Face, String> {
    override fun apply(t: Face): String = t.id
}
