package video.reface.apz.util

import g0.g.a.a.g
import k0.b.c

class ComposerListener(private val emitter: c) : g.a {
    override fun onCompleted() {
        emitter.b()
    }

    override fun onFailed(exception: Exception) {
        emitter.d(exception)
    }

    /**
     * Progress is ignored; only completion and failure reach the emitter.
     */
    override fun onProgress(progress: Double) {
    }
}
