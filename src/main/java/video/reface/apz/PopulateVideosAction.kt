package video.reface.apz

import k0.b.a0.a

class PopulateVideosAction(val warmUp: WarmUp) : a {
    /**
     * Each of these three remote-config URLs goes through cacheUrl in turn.
     */
    override fun run() {
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("buy_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("android_add_gif_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("android_onboarding_video"))
    }
}
