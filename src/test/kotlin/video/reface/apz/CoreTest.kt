/*
 * Checks core pieces of the app against the running RefaceApp. The warm-up test starts the
 * replacement server and checks that WarmUp pulls the remote-config screen videos into the HTTP
 * cache. Other tests cover the preference keys shared with other code, the remote-config defaults,
 * and which camera picture size is picked.
 */
package video.reface.apz

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.ReplacementServer
import video.reface.apz.util.getNearestPictureSize

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * The cast works only while the manifest names RefaceApp as the application class; if it
     * fails, every test here fails.
     */
    private val app = RuntimeEnvironment.getApplication() as RefaceApp

    @Test
    fun warmUpCachesTheScreensVideosFromTheServerThroughTheVideoCache() {
        val server = ReplacementServer.start()
        try {
            val urls = listOf("buy_screen_video", "android_add_gif_screen_video", "android_onboarding_video")
                .map { app.config.remoteConfig.getString(it) }
            // All three config values must point at the replacement server just started, so the
            // caching below talks to nothing else.
            assertTrue(urls.all { it.startsWith(server.url) })
            WarmUp(app).start()
            // WarmUp's downloads finish off the test thread, so this waits up to 10 s, idling the
            // main looper, until every URL is cached.
            settle(10) { urls.all { app.httpCache.isCached(it) } }
            // Once a URL is cached, its proxy URL names a local file rather than the server.
            assertTrue(app.httpCache.getProxyUrl(urls[0]).startsWith("file:"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun prefsReadTheKeysOtherFilesWrite() {
        val prefs = app.prefs
        // On a fresh install this is true; writing is_first_app_run as false is what turns it off
        // below.
        assertTrue(prefs.shouldShowOnboarding)
        prefs.prefs.edit().putBoolean("is_first_app_run", false).putBoolean("blocker_dialog_shown", true).apply()
        assertFalse(prefs.shouldShowOnboarding)
        assertTrue(prefs.blockerDialogShown)
        // Subscribing before the writes means the first value seen is the first key written,
        // selected_face_id.
        val changes = prefs.changes().test()
        prefs.selectedFaceId = "face1"
        // The counter starts at 0, and ++ reads it and writes it back, giving 1.
        prefs.promoAndGifSwapsCount++
        assertEquals("face1", prefs.prefs.getString("selected_face_id", null))
        assertEquals(1, prefs.promoAndGifSwapsCount)
        assertEquals("selected_face_id", changes.values().first())
    }

    @Test
    fun configReadsTheRemoteConfigDefaults() {
        val config = app.config
        assertEquals("v1", config.faceVersions.gifs)
        assertEquals(3, config.adsFreeRefacesCount.toInt())
        assertTrue(config.showPreAdPopup)
        assertEquals(10L, config.gifMaxDuration)
        assertFalse(config.remoteConfig.getBoolean("android_use_async_swaps"))
        // The default for onboarding_screen_gif is a JSON string, parsed here with the shared
        // Gson.
        assertEquals("onboarding", Config.gson.fromJson(config.remoteConfig.getString("onboarding_screen_gif"), StandaloneGif::class.java).videoId)
    }

    @Test
    fun nearestPictureSizeKeepsTheAspectRatioFirst() {
        val sizes = listOf(Size(640, 480), Size(1280, 720), Size(1920, 1080), Size(1024, 1024))
        // 1200x675 is 16:9, so both 16:9 sizes qualify, and 1280x720 is the closer of the two.
        assertEquals(Size(1280, 720), getNearestPictureSize(sizes, 1200, 675))
        // 2000x1500 is 4:3, and 640x480 is the only 4:3 size, so it wins even though larger sizes
        // exist.
        assertEquals(Size(640, 480), getNearestPictureSize(sizes, 2000, 1500))
        // Only 1024x1024 is square, so it is picked for 300x300.
        assertEquals(Size(1024, 1024), getNearestPictureSize(sizes, 300, 300))
    }
}
