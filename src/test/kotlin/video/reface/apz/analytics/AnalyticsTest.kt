/*
 * Checks what RealAnalytics and FakePurchaseAnalytics send to Mixpanel. Offline mode is switched
 * on before each test, so events stay in Mixpanel's local database. mixpanelEventsUntil reads that
 * database after a final marker event. One test checks that an install is aliased only once and
 * that null property values are kept. The other checks that the fake-purchase variant turns trials
 * and subscriptions into suspicious-attempt events and that the Intercom log records
 * from_store=false.
 */
package video.reface.apz.analytics

import android.database.sqlite.SQLiteDatabase
import com.mixpanel.android.mpmetrics.MPConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import video.reface.apz.Prefs
import video.reface.apz.RefaceApp

/** RealAnalytics on the real SDKs (Intercom: stand-in); Mixpanel, offline, is read from its queue. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private lateinit var app: RefaceApp
    private lateinit var prefs: Prefs

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as RefaceApp
        // In offline mode Mixpanel keeps events in its local queue, where mixpanelEventsUntil
        // reads them.
        MPConfig.getInstance(app).setOfflineMode { true }
        prefs = app.prefs
    }

    @Test
    fun aliasesOncePerInstallAndLogsEventsWithNullValues() {
        // the app's own analytics, made at its start, aliases its install id; a later start (here
        // with another id, which Mixpanel itself would alias) aliases no more
        val installId = app.instanceId.id
        // Reading app.analytics creates the app's own instance, which aliases the install id
        // first.
        app.analytics
        val analytics = RealAnalytics(app, "user-2", prefs)
        analytics.logEvent("subscription_screen_view", "screen_type" to "pro", "previous_screen" to null)
        // done is logged last, so the wait below knows every earlier event is queued.
        analytics.logEvent("done")

        val events = mixpanelEventsUntil("done")
        val aliases = events.filter { it.getString("event") == "\$create_alias" }
        // Only the install id gets aliased; the later instance with user-2 adds no alias.
        assertEquals(listOf(installId), aliases.map { it.getJSONObject("properties").getString("alias") })
        assertTrue(prefs.prefs.getBoolean("mixpanel_user_id_aliased", false))
        val view = events.single { it.getString("event") == "subscription_screen_view" }.getJSONObject("properties")
        assertEquals("pro", view.getString("screen_type"))
        // A null property is stored as JSON null, not dropped.
        assertTrue(view.isNull("previous_screen"))
        // Events from this instance carry its own user id as distinct_id.
        assertEquals("user-2", view.getString("distinct_id"))
    }

    @Test
    fun fakePurchaseReportsTrialAndSubscribeAsSuspicious() {
        val analytics = FakePurchaseAnalytics(app, "user-2", prefs)
        analytics.logStartTrial("weekly", 4.99, "home", "paywall")
        analytics.logSubscribeSuccess("yearly", 29.99, "home", "paywall")
        analytics.logEvent("done")

        val events = mixpanelEventsUntil("done")
        val names = events.map { it.getString("event") }
        val suspicious = events.filter { it.getString("event") == "subscribe_suspicious_attempt" }
        // Both calls become suspicious attempts, keeping their product ids in the order they were
        // logged.
        assertEquals(listOf("weekly", "yearly"), suspicious.map { it.getJSONObject("properties").getString("product_id") })
        // Neither the trial event nor the success event is sent under its own name.
        assertTrue(names.none { it == "subscribe_start_trial" || it == "subscribe_success" })
        assertTrue(ShadowLog.getLogsForTag("Intercom").any { "from_store=false" in it.msg })
    }

    /** Mixpanel's worker thread queues events in order: waits until [last] is queued. */
    private fun mixpanelEventsUntil(last: String): List<JSONObject> {
        // The wait gives up after 30 s.
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // before the worker has created the database or its tables, there is nothing to read
            val events = runCatching {
                // Opens read-only on each pass, so rows the worker has written since the last pass
                // are seen; _id order is queue order.
                SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT data FROM events ORDER BY _id", null).use { c ->
                        generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }.toList()
                    }
                }
            }.getOrDefault(emptyList())
            // Returns the whole queue as soon as the marker event appears in it.
            if (events.any { it.getString("event") == last }) return events
            // Past the deadline, fails with the events queued so far.
            check(System.currentTimeMillis() < deadline) { "Mixpanel never queued $last: $events" }
            Thread.sleep(50)
        }
    }
}
