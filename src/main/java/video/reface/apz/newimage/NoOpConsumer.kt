package video.reface.apz.newimage

import k0.b.a0.f

/**
 * Success callback for results that need no handling.
 */
object NoOpConsumer : f<Any?> {
    override fun accept(t: Any?) {}
}
