package video.reface.apz.util

import g0.e.a.b
import k0.b.a0.e

/**
 * A stateless object, so one instance serves every subscription.
 */
object GifCancelAction : e {
    override fun cancel() {
        b.a()
    }
}
