/*
 * Robolectric tests that drive the buy screen, a purchase answer, an interstitial ad and a
 * rewarded ad through real activities, against a replacement server started once for each class.
 * Each test opens screens through open(), which records their controllers so that tearDown can
 * pause, stop and destroy them and then clear the purchases set on BillingClient. settle() pumps
 * the main looper until its condition holds and prints the captured logs as it goes. The swap
 * tests build their intent with swapIntent, which uploads a generated photo, saves the resulting
 * face and picks the first gif of the first home category. PromoPlansSwapTest sets remote config
 * keys as system properties for its class and clears them afterwards.
 */
package video.reface.apz.billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.schedulers.Schedulers
import java.awt.image.BufferedImage
import java.io.File
import java.io.Serializable
import javax.imageio.ImageIO
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stubs.server.ReplacementServer
import video.reface.apz.Host
import video.reface.apz.ProfileAndPromoTest
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.awaitValue
import video.reface.apz.data.Face
import video.reface.apz.data.Gif
import video.reface.apz.reface.HomeModuleCategory
import video.reface.apz.settle
import video.reface.apz.swap.FreeSwapsLimitDialog
import video.reface.apz.swap.SwapActivity
import video.reface.apz.util.showSwapAds

/**
 * Purchases and ads against the billing and ads stand-ins (stubs/libs) and the replacement server,
 * which gives each install one free swap a day.
 */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // The single free swap is what aRewardedAdsTokenPaysForASwapPastTheFreeLimit uses up
            // before it reaches the limit dialog.
            ReplacementServer.start(freeSwaps = 1, renderSeconds = 1)
        }
    }

    private lateinit var app: RefaceApp

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as RefaceApp
        Host.installProviders()
        // Cleared so that logged() and the ordering check in the interstitial test see only this
        // test's entries.
        ShadowLog.clear()
    }

    /**
     * Controllers of the activities opened through open(), in opening order; tearDown walks this
     * list.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Leaves every screen the test opened, which ends the work of its view models. */
    @After
    fun tearDown() {
        // setup() leaves each screen resumed, so it is taken down in lifecycle order: pause, then
        // stop, then destroy.
        opened.forEach { it.pause().stop().destroy() }
        // The purchases are set on the BillingClient class, not on an instance, so without this
        // reset they would carry over into the next test.
        BillingClient.setPurchasesForTest(emptyList())
    }

    /**
     * The controller is recorded in also, before setup(), so tearDown still reaches it if setup
     * throws.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** Runs the main looper until done() holds, while background work goes on. */
    private fun settle(seconds: Int = 30, done: () -> Boolean) = video.reface.apz.settle(seconds, {
        // Prints every log Robolectric has captured, with its stack trace, to standard output.
        ShadowLog.getLogs().forEach { println("LOG ${it.tag}: ${it.msg}"); it.throwable?.printStackTrace(System.out) }
    }, done)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Only the messages, in the order they were logged.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The buy screen as home's Pro button opens it (HomeActivity: previous_screen "home"). */
    private fun openBuy(): BuyActivity {
        val intent = Intent(app, BuyActivity::class.java).putExtra("previous_screen", "home")
        val buy = open(BuyActivity::class.java, intent)
        // Tests read prices only after successElements is visible.
        settle { buy.findViewById<View>(R.id.successElements).visibility == View.VISIBLE }
        return buy
    }

    @Test
    fun buyScreenListsTheStandInsPlansAndAPurchaseEndsUnpaid() {
        val buy = openBuy()
        // the default screen type offers the annual plan first, then the monthly one
        assertEquals("$39.99", text(buy, R.id.price1))
        assertEquals("$6.99", text(buy, R.id.price2))
        // 52 agrees with the annual price set against twelve monthly ones: 39.99 / (6.99 × 12) =
        // 39.99 / 83.88 ≈ 0.477, a saving of about 52%.
        assertEquals(buy.getString(R.string.buy_save_perc, 52), text(buy, R.id.savePerc))

        buy.findViewById<View>(R.id.buttonBuy).performClick()
        // Waits until the flag drops back to false, that is, until the billing flow has answered.
        settle { !buy.billingFlowLaunched }
        assertEquals(View.GONE, buy.findViewById<View>(R.id.progressElements).visibility)
        assertFalse(buy.isFinishing)
        assertFalse(app.billing.broPurchased)
    }

    @Test
    fun aPurchaseSetByTheTestIsRefusedForWantOfTheAppsKey() {
        val json = """{"orderId":"GPA.1","packageName":"video.reface.apz","productId":"video.reface.apz.bro_annual_3999",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}"""
        // The second argument is the signature that Security.verifyPurchase checks, together with
        // the JSON, against the app's public key.
        val purchase = Purchase(json, "c2lnbmF0dXJl")
        BillingClient.setPurchasesForTest(listOf(purchase))
        // Checked first, so that the later assertions rest on a purchase the app's key rejects.
        assertFalse(Security.verifyPurchase(app.getString(R.string.billing_public_key), purchase.originalJson, purchase.signature))

        val buy = openBuy()
        // Subscribed before the click so the purchase update from the flow cannot be missed.
        val events = app.billing.billingEvents.test()
        buy.findViewById<View>(R.id.buttonBuy).performClick()
        settle { events.valueCount() == 1 }
        // Play answers with the purchase, the app refuses it: the screen stays open, not paid
        assertEquals(listOf(purchase), events.values().single().purchases)
        // blockingAwait waits on the test thread; idling the main looper then runs any UI work the
        // sync posted.
        app.syncPurchases().blockingAwait()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(buy.isFinishing)
        assertFalse(app.billing.broPurchased || app.billing.removeAdsPurchased || app.billing.pending)
        // so the swaps keep their watermark and ads once the ad-free swaps are used
        app.prefs.promoAndGifSwapsCount = app.config.adsFreeRefacesCount.toInt()
        assertTrue(showSwapAds(app))
    }

    private fun photo(): File {
        val img = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 200) for (x in 0 until 200) {
            // Pixels within distance 50 of (100,100) get one colour, since 50² = 2500, and the
            // rest get the other: a disc on a plain ground.
            img.setRGB(x, y, if ((x - 100) * (x - 100) + (y - 100) * (y - 100) <= 2500) 0xE0AC8C else 0x2E5090)
        }
        return File.createTempFile("face", ".jpg").also { ImageIO.write(img, "jpg", it) }
    }

    /** The swap screen as SwapPrepareActivity.goToSwap opens it, for a known face on a home gif. */
    private fun swapIntent(showAds: Boolean): Intent {
        // addImage uploads the photo; single() throws unless exactly one face comes back.
        val face = app.reface.addImage(photo()).awaitValue().faces.values.single()
        // kept as the face screens keep it
        app.db.faceDao().save(Face(face.id, face.face_versions, face.parrent_id, "", "", 0, 0)).subscribeOn(Schedulers.io()).blockingAwait()
        val faceId = face.id
        // content!! throws if the first category has no content.
        val gif = app.reface.index().blockingGet().filterIsInstance<HomeModuleCategory>().first().content!!.gifs.first()
        return Intent(app, SwapActivity::class.java)
            .putExtra("video.reface.apz.GIF", gif)
            .putExtra("swapmap", linkedMapOf(gif.persons.first().person_id to arrayOf(faceId)) as Serializable)
            .putExtra("SHOW_ADS", showAds)
    }

    private fun successShown(activity: Activity) = activity.findViewById<View>(R.id.successElements).visibility == View.VISIBLE

    @Test
    fun theInterstitialLoadsAndShowsBeforeTheSwapResult() {
        val swap = open(SwapActivity::class.java, swapIntent(showAds = true))
        // 60 seconds leaves room for both the ad and the render.
        settle(60) { successShown(swap) }
        assertEquals(listOf("ad shown", "ad closed"), logged(RxInterstitialAd::class.java.simpleName))
        val all = ShadowLog.getLogs().map { it.tag to it.msg }
        // indexOf finds the first matching pair, and the assertion above guarantees the ad's entry
        // is present; the screen's "done" entry must come after it.
        assertTrue(all.indexOf("RxInterstitialAd" to "ad closed") < all.indexOf(SwapActivity.TAG to "ad and swap are done"))
    }

    @Test
    fun aRewardedAdsTokenPaysForASwapPastTheFreeLimit() {
        val intent = swapIntent(showAds = true)
        // the install's free swap is used up
        val gif = intent.getParcelableExtra<Gif>("video.reface.apz.GIF")!!
        @Suppress("UNCHECKED_CAST")
        app.reface.swapVideo(gif.video_id, intent.getSerializableExtra("swapmap") as Map<String, Array<String>>, true, true, "").awaitValue()

        val limited = open(SwapActivity::class.java, intent)
        var dialog: FreeSwapsLimitDialog? = null
        // Each pass looks the dialog up by its tag again and keeps it; a non-null view means it
        // has been created.
        settle { dialog = limited.supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as? FreeSwapsLimitDialog; dialog?.view != null }
        dialog!!.requireView().findViewById<View>(R.id.buttonWatchAd).performClick()
        settle { limited.isFinishing }

        // nextStartedActivity removes and returns the intent the screen started, or null if it
        // started none.
        val relaunch = shadowOf(limited).nextStartedActivity
        assertNotNull(relaunch)
        val token = relaunch.getStringExtra("adtoken")!!
        assertTrue(token.isNotEmpty())
        // The rewarded ad must log these two messages, and only these, in this order.
        assertEquals(listOf("ad shown", "rewarded ad closed"), logged(RxRewardedAd.TAG))
        // the relaunched screen swaps with the token, which the server takes instead of a free swap
        val paid = open(SwapActivity::class.java, relaunch)
        settle(60) { successShown(paid) }
        assertFalse(paid.isFinishing)
    }
}

/** The onboarding and weekly promo screens' swap, against a server that renders for 9 s. */
@RunWith(RobolectricTestRunner::class)
class PromoPlansSwapTest {
    companion object {
        /**
         * Each key becomes a system property named reface.remoteconfig.<key>.
         */
        private val config = mapOf("android_use_async_swaps" to "true", "onboarding_screen_gif" to """{"videoId":"v101","personId":"v101-p1"}""")

        @BeforeClass @JvmStatic
        fun startServer() {
            ReplacementServer.start(renderSeconds = 9)
            config.forEach { (key, value) -> System.setProperty("reface.remoteconfig.$key", value) }
        }

        @AfterClass @JvmStatic
        fun clearConfig() = config.keys.forEach { System.clearProperty("reface.remoteconfig.$it") }
    }

    @Test
    fun theSwapIsFetchedOnceTheServersWaitIsOverWithinTheTimeout() {
        val app = RuntimeEnvironment.getApplication() as RefaceApp
        Host.installProviders()
        ProfileAndPromoTest.addFace(app)
        val posted = mutableListOf<Uri?>()
        // observeForever is not tied to a lifecycle, so every value posted is appended to posted.
        PromoPlansViewModel(app).video.observeForever { posted += it }
        settle(30) { posted.isNotEmpty() }
        // single() fails unless exactly one value was posted; the file it names must not be empty.
        assertTrue(File(posted.single()!!.path!!).length() > 0)
    }
}
