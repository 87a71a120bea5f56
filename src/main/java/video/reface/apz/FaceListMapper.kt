package video.reface.apz

import k0.b.a0.g
import video.reface.apz.data.Face

object FaceListMapper : g<List<Face>, List<Face>> {
    /**
     * Identity mapping that returns the same list instance without copying or filtering it.
     */
    override fun apply(t: List<Face>): List<Face> {
        return t
    }
}
