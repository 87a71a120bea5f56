package video.reface.apz

import k0.b.a0.a

class SetupAnalyticsAction(val warmUp: WarmUp) : a {
    /**
     * Sends the configured swap model id to analytics each time this runs.
     */
    override fun run() {
        warmUp.refaceApp.analytics.modelId(warmUp.refaceApp.config.swapModelId)
    }
}
