/*
 * Exposes billing state to the UI as LiveData by bridging RxJava streams from the app's billing
 * object. One stream waits for a purchase update that leaves the item bought or pending, syncs
 * purchases, then posts success or failure. Another relays each billing event's action name. A
 * third pairs trial status with SKU details behind a Loading state. The lazy properties subscribe
 * only on first access, and those subscriptions live in one CompositeDisposable that is cleared
 * with the ViewModel.
 */
package video.reface.apz.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import video.reface.apz.util.LiveResult
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class BuyViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val subs: CompositeDisposable = CompositeDisposable()

    // just check that billing done or in pending
    val purchaseDone: LiveData<LiveResult<Boolean>> by lazy {
        MutableLiveData<LiveResult<Boolean>>().apply {
            refaceApp().billing.billingEvents
                .filter { it.action == "onPurchasesUpdated" }
                .filter {
                    // The flags are read at each event; events with neither flag set are skipped,
                    // and take(1) then limits the purchase sync to one run.
                    refaceApp().billing.broPurchased || refaceApp().billing.pending
                }
                .take(1)
                .flatMapCompletable {
                    refaceApp().syncPurchases()
                }
                .subscribe({
                    postValue(LiveResult.Success(true))
                }, { err ->
                    this@BuyViewModel.javaClass.simpleName.sentryError(
                        "error syncing purchases on buy",
                        err
                    )
                    // Failure covers errors from both the event stream and the sync, and either
                    // one ends the chain.
                    postValue(LiveResult.Failure(err))
                }).disposedBy(subs)
        }
    }

    // broadcasts the actions of all billing events
    val billingEvents: LiveData<String> by lazy {
        MutableLiveData<String>().apply {
            refaceApp().billing.billingEvents
                .map { it.action }
                .doOnNext {
                    // postValue accepts events from any thread, but several events posted before
                    // the main thread runs collapse to the last one.
                    postValue(it)
                }
                .subscribe()
                .disposedBy(subs)
        }
    }

    val skuDetailsAndHadTrial: LiveData<LiveResult<Pair<Boolean, List<SkuDetails>>>>
            by lazy {

        checkIsTrialUsedAndGetSkuDetails()

    }

    /**
     * Observers see Loading first, then one Success or Failure, because onErrorReturn turns an
     * error from either request into Failure.
     */
    fun checkIsTrialUsedAndGetSkuDetails(): LiveData<LiveResult<Pair<Boolean, List<SkuDetails>>>> {

        // combine results of two independent requests
        val rx = Singles.zip(
            refaceApp().billing.checkItWasTrial(),
            refaceApp().billing.skuDetails
        ) { isTrialUsed, skuDetails ->
            Pair(isTrialUsed, skuDetails)
        }
            .toObservable()
            .map<LiveResult<Pair<Boolean, List<SkuDetails>>>> { x -> LiveResult.Success(x) }
            .onErrorReturn { LiveResult.Failure(it) }
            .startWith(LiveResult.Loading())

        // This stream is tied to observer activity and is not in subs.
        return LiveDataReactiveStreams.fromPublisher(rx.toFlowable(BUFFER))
    }

    override fun onCleared() {
        // Stops the event subscriptions from posting after the ViewModel is gone.
        subs.clear()
    }
}
