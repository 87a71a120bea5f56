/*
 * Reports the config's swapModelId to analytics as the model id.
 */
package video.reface.apz

import io.reactivex.functions.Action

class SetupAnalyticsAction(val warmUp: WarmUp) : Action {
    override fun run() {
        warmUp.refaceApp.analytics.modelId(warmUp.refaceApp.config.swapModelId)
    }
}
