/*
 * Runs one promo swap on a server started with zero free swaps and follows what that starts. The
 * view model reports a FreeSwapsLimitException, a NotifyFreeSwapsWorker job is queued under its
 * tag, and that job posts a notification whose tap opens HomeActivity. The server is started once
 * for the class. The providers are installed inside the test, before the activity is built.
 */
package video.reface.apz

import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ReplacementServer
import video.reface.apz.ProfileAndPromoTest.Companion.addFace
import video.reface.apz.home.HomeActivity
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.promo.PromoActivity
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.util.LiveResult

/** With no free swaps left (this server grants none, so they are back at once), a promo swap schedules the notification. */
@RunWith(RobolectricTestRunner::class)
class FreeSwapsNotificationTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() { ReplacementServer.start(freeSwaps = 0) }
    }

    @Test
    fun theSwapLimitEnqueuesTheWorkerWhichPostsTheNotificationThatOpensHome() {
        val app = RuntimeEnvironment.getApplication() as RefaceApp
        // This must come before the face is added and the activity built, so WorkManager and the
        // other providers belong to this test's application.
        Host.installProviders()
        // The promo swap uses the face stored and selected here.
        addFace(app)
        // The promo id, title and video id go in as extras under the activity's package-prefixed
        // keys.
        val intent = Intent(app, PromoActivity::class.java).putExtra("video.reface.apz.PROMO_ID", 21L)
            .putExtra("video.reface.apz.PROMO_TITLE", "Be the star").putExtra("video.reface.apz.VIDEO_ID", "promo21")
        val activity = Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
        // Waits until the promo result becomes a failure; the next line checks its cause.
        settle { activity.model.promoResult.value is LiveResult.Failure }
        assertTrue((activity.model.promoResult.value as LiveResult.Failure).exception is FreeSwapsLimitException)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification appears only after the worker has run, which takes more looper turns
        // than the failure does.
        settle { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        // The notification carries the full-recovery title from the app's strings.
        assertEquals(app.getString(R.string.notification_full_recovery_title), shadowOf(posted).contentTitle)
        assertEquals(HomeActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        val work = WorkManager.getInstance(app).getWorkInfosByTag(NotifyFreeSwapsWorker.TAG).get()
        // Exactly one job carries the worker's tag, and it has finished successfully.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.map { it.state })
    }
}
