package video.reface.apz

import android.app.Application
import androidx.room.Room
import com.danikula.videocache.HttpProxyCacheServer
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Completable
import video.reface.apz.analytics.Analytics
import video.reface.apz.analytics.FakePurchaseAnalytics
import video.reface.apz.analytics.RealAnalytics
import video.reface.apz.billing.Billing
import video.reface.apz.billing.RxRewardedAd
import video.reface.apz.data.AppDatabase
import video.reface.apz.data.FaceImageStorage
import video.reface.apz.facechooser.FaceVersionUpdater
import video.reface.apz.home.HomeRepository
import video.reface.apz.home.category.CategoryRepository
import video.reface.apz.notification.Notifications
import video.reface.apz.reface.Reface
import video.reface.apz.reface.RefaceApi
import video.reface.apz.reface.SafetyNetRx
import video.reface.apz.swap.SwapProcessor
import video.reface.apz.tenor.TenorApi

/**
 * The application: the app's shared objects live here, each made on first use.
 */
class RefaceApp : Application() {
    val prefs by lazy { Prefs(this) }
    val config by lazy { Config(this) }
    val db by lazy {
        with(AppDatabase) {
            Room.databaseBuilder(this@RefaceApp, AppDatabase::class.java, "reface.db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                .build()
        }
    }
    val reface by lazy {
        with(config.faceVersions) { Reface(RefaceApi(gifs, promo, gifs), TenorApi(), instanceId.id, SafetyNetRx(this@RefaceApp, SAFETYNET_API_KEY)) }
    }
    val categoryRepo by lazy { CategoryRepository(reface) }
    val homeRepo by lazy { HomeRepository(reface, categoryRepo) }
    val faceStorage by lazy { FaceImageStorage(this) }
    val faceVersionUpdater by lazy { FaceVersionUpdater(this) }
    val swapProcessor by lazy { SwapProcessor(this) }
    val notifications by lazy { Notifications(this) }
    val billing by lazy { Billing(this) }
    val rewardedAd by lazy { RxRewardedAd(this).apply { createAndLoadRewardedAd() } }
    val httpCache by lazy { HttpProxyCacheServer(this) }
    val instanceId by lazy { FirebaseInstanceId.getInstance(this) }
    /** Purchases reported from an install that is not the store's are reported as suspicious. */
    val analytics: Analytics by lazy {
        if (Analytics.fromStore(this)) RealAnalytics(this, instanceId.id, prefs)
        else FakePurchaseAnalytics(this, instanceId.id, prefs)
    }

    var swapsInSession = 0
    var newSuccessfulSwapInSession = false

    /** There is no server record of purchases: this reads again what the user owns. */
    fun syncPurchases(): Completable = billing.queryPurchases()

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        WarmUp(this).start()
    }

    companion object {
        /** The app ships no SafetyNet API key. */
        private const val SAFETYNET_API_KEY = "YOUR_SAFETYNET_API_KEY"
    }
}
