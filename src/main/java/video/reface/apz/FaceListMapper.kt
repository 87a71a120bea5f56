/*
 * Returns the given face list itself, unchanged, as an identity mapping step.
 */
package video.reface.apz

import io.reactivex.functions.Function
import video.reface.apz.data.Face

object FaceListMapper : Function<List<Face>, List<Face>> {
    override fun apply(t: List<Face>): List<Face> {
        return t
    }
}
