package video.reface.apz

import g0.l.d.n.sentryError
import k0.b.a0.f

class PromoErrorReporter(val warmUp: WarmUp) : f<Throwable> {
    override fun accept(t: Throwable) {
        // The tag is the WarmUp class's simple name, not this reporter's.
        sentryError(warmUp.javaClass.simpleName, "error warming up promo banners", t)
    }
}
