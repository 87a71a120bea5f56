package video.reface.apz

import k0.b.a0.h
import video.reface.apz.data.Face

object FaceImageFilter : h<Face> {
    override fun test(t: Face): Boolean {
        // Keeps only faces with a non-empty image URL and rejects empty strings.
        return t.imageUrl.length > 0
    }
}
