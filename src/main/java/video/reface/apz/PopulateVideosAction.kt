/*
 * Hands the three video URLs read from remote config keys to WarmUp.cacheUrl; each download starts
 * asynchronously, so run returns before they finish.
 */
package video.reface.apz

import io.reactivex.functions.Action

class PopulateVideosAction(val warmUp: WarmUp) : Action {
    override fun run() {
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("buy_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("android_add_gif_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("android_onboarding_video"))
    }
}
