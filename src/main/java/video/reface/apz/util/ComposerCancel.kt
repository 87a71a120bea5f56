package video.reface.apz.util

import g0.g.a.a.g
import java.util.concurrent.Executors
import k0.b.a0.e

class ComposerCancel(private val composer: g) : e {
    override fun cancel() {
        // Creating an executor when none exists keeps shutdownNow from hitting null.
        if (composer.n == null) {
            composer.n = Executors.newSingleThreadExecutor()
        }
        composer.n.shutdownNow()
    }
}
