package video.reface.apz

import g0.o.a.u
import k0.b.a0.f
import video.reface.apz.data.Face

object FaceImagePrefetcher : f<Face> {
    override fun accept(t: Face) {
        // Called for every face that passes the filter, and the chained call's result is
        // discarded.
        u.d().f(t.imageUrl).b()
    }

}
