package video.reface.apz.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import video.reface.apz.R
import video.reface.apz.RefaceApp
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.sentryError

/**
 * The app's purchases over Google Play Billing: what the user owns (bro, no ads, a pending
 * purchase), the products' details, the purchase flow and its events. A purchase counts only when
 * Security.verifyPurchase accepts its signature under the app's licence key (base64PublicKey);
 * without a key none does.
 */
class Billing(
    private val app: RefaceApp,
    private val base64PublicKey: String = app.getString(R.string.billing_public_key)
) : PurchasesUpdatedListener {

    private val client = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    private val events = PublishSubject.create<BillingEvent>()
    private val broPurchasedSubject = BehaviorSubject.createDefault(false)

    /** The running purchase flow's product and analytics labels, for the purchase events. */
    private var flowSku: SkuDetails? = null
    private var flowPreviousScreen: String? = null
    private var flowScreenType = ""

    /** Owns a bro product (any of RefaceProducts.SKUS_BRO). */
    @Volatile
    var broPurchased = false
        private set

    /** Owns a one-time product, which removes the ads as well. */
    @Volatile
    var removeAdsPurchased = false
        private set

    /** The last purchase waits for its payment (Play's PENDING state). */
    @Volatile
    var pending = false
        private set

    val broPurchasedRx: Observable<Boolean> = broPurchasedSubject.distinctUntilChanged()

    /** onPurchasesUpdated, onPurchaseCancelled or onPurchaseError for each purchase flow. */
    val billingEvents: Observable<BillingEvent> = events

    /** The details of every product in RefaceProducts. */
    val skuDetails: Single<List<SkuDetails>>
        get() = Singles.zip(
            querySkuDetails(SkuType.SUBS, RefaceProducts.SKUS_SUBSCRIPTION),
            querySkuDetails(SkuType.INAPP, RefaceProducts.SKUS_ONE_TIME)
        ) { subs, inApp -> subs.skuDetailsList + inApp.skuDetailsList }

    init {
        queryPurchases().subscribe({ }, { sentryError(TAG, "error querying purchases", it) })
    }

    /** Reads the owned purchases again and updates the state above. */
    fun queryPurchases(): Completable = connected().andThen(Completable.fromAction {
        updateState(listOf(SkuType.INAPP, SkuType.SUBS).flatMap {
            client.queryPurchases(it).purchasesList.orEmpty()
        })
    })

    /** Whether a product with a trial is in the user's subscription history. */
    fun checkItWasTrial(): Single<Boolean> =
        Singles.zip(purchaseHistory(SkuType.SUBS), skuDetails) { history, details ->
            history.mapNotNull { record ->
                details.find { it.sku == record.sku }?.let { PurchaseHistoryDetails(record, it) }
            }
        }.map { purchases -> purchases.any { RefaceProducts.SKUS_WITH_TRIAL.contains(it.sku.sku) } }

    fun initiatePurchaseFlow(activity: Activity, sku: SkuDetails, previousScreen: String?, screenType: String) {
        flowSku = sku
        flowPreviousScreen = previousScreen
        flowScreenType = screenType
        connected().subscribe({
            val params = BillingFlowParams.newBuilder().setSkuDetails(sku).build()
            val result = client.launchBillingFlow(activity, params)
            if (result.responseCode != BillingResponseCode.OK) {
                events.onNext(BillingEvent("onPurchaseError", result))
            }
        }, { err ->
            sentryError(TAG, "error starting the purchase flow", err)
            events.onNext(BillingEvent("onPurchaseError"))
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                val updated = purchases.orEmpty()
                updated.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && isSignatureValid(it) }
                    .forEach(::logPurchase)
                // the state is read by the listeners of the event, so it is updated first
                updateState((updated + ownedPurchases()).distinctBy { it.purchaseToken })
                events.onNext(BillingEvent("onPurchasesUpdated", result, updated))
            }
            BillingResponseCode.USER_CANCELED -> events.onNext(BillingEvent("onPurchaseCancelled", result))
            else -> {
                breadcrumbResult("purchase error", result)
                events.onNext(BillingEvent("onPurchaseError", result))
            }
        }
    }

    private fun ownedPurchases(): List<Purchase> =
        listOf(SkuType.INAPP, SkuType.SUBS).flatMap { client.queryPurchases(it).purchasesList.orEmpty() }

    private fun updateState(purchases: List<Purchase>) {
        val verified = purchases.filter(::isSignatureValid)
        val owned = verified.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        val bro = owned.firstOrNull { RefaceProducts.SKUS_BRO.contains(it.sku) }
        broPurchased = bro != null
        removeAdsPurchased = owned.any { RefaceProducts.SKUS_ONE_TIME.contains(it.sku) }
        pending = verified.any { it.purchaseState == Purchase.PurchaseState.PENDING }
        broPurchasedSubject.onNext(broPurchased)
        owned.filter { !it.isAcknowledged }.forEach(::acknowledge)
        val info = when {
            bro != null -> AnalyticsInfo("bro", bro.sku)
            pending -> AnalyticsInfo("pending", verified.first { it.purchaseState == Purchase.PurchaseState.PENDING }.sku)
            else -> AnalyticsInfo("free", null)
        }
        app.analytics.subscriptionType(info.type, info.name)
    }

    private fun isSignatureValid(purchase: Purchase): Boolean = try {
        Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
    } catch (e: IOException) {
        sentryError(TAG, "invalid billing public key", e)
        false
    }

    private fun logPurchase(purchase: Purchase) {
        val sku = flowSku?.takeIf { it.sku == purchase.sku } ?: return
        val revenue = sku.priceAmountMicros / 1_000_000.0
        if (RefaceProducts.SKUS_WITH_TRIAL.contains(sku.sku)) {
            app.analytics.logStartTrial(sku.sku, revenue, flowPreviousScreen ?: "", flowScreenType)
        } else {
            app.analytics.logSubscribeSuccess(sku.sku, revenue, flowPreviousScreen ?: "", flowScreenType)
        }
    }

    /** Play refunds a purchase that is not acknowledged within three days. */
    private fun acknowledge(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingResponseCode.OK) breadcrumbResult("acknowledge error", result)
        }
    }

    private fun connected(): Completable = Completable.defer {
        if (client.isReady) Completable.complete()
        else Completable.create { emitter ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingResponseCode.OK) emitter.onComplete()
                    else emitter.tryOnError(BillingException(billingResult))
                }

                // the next call connects again
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    private fun querySkuDetails(type: String, skus: Set<String>): Single<SkuDetailsResponse> =
        connected().andThen(Single.create { emitter ->
            val params = SkuDetailsParams.newBuilder().setSkusList(skus.toList()).setType(type).build()
            client.querySkuDetailsAsync(params) { result, list ->
                if (result.responseCode == BillingResponseCode.OK) {
                    emitter.onSuccess(SkuDetailsResponse(result, list.orEmpty()))
                } else {
                    emitter.tryOnError(BillingException(result))
                }
            }
        })

    private fun purchaseHistory(type: String): Single<List<PurchaseHistoryRecord>> =
        connected().andThen(Single.create { emitter ->
            client.queryPurchaseHistoryAsync(type) { result, records ->
                if (result.responseCode == BillingResponseCode.OK) emitter.onSuccess(records.orEmpty())
                else emitter.tryOnError(BillingException(result))
            }
        })

    private fun breadcrumbResult(what: String, result: BillingResult) =
        breadcrumb(TAG, "$what: ${result.responseCode} ${result.debugMessage}")

    class BillingException(val result: BillingResult) :
        Exception("billing response ${result.responseCode}: ${result.debugMessage}")

    companion object {
        private val TAG = Billing::class.java.simpleName
    }
}
