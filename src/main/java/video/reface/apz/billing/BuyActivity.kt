/*
 * Shows a subscription purchase screen with two plans whose SKUs, labels and background video come
 * from remote config. onCreate fills the static text, then observes three view-model streams: the
 * SKU list fills the plan cards and wires the buttons; billing events and the purchase result
 * reset the in-flight flag and close or keep the screen. The plans share the local currentPlan,
 * which updateSelector reads to move the highlight frame and the buy button reads to pick a SKU.
 * The billingFlowLaunched flag is set by the buy tap and cleared by every error, cancel or result,
 * so only one purchase flow runs at a time.
 */
package video.reface.apz.billing

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import video.reface.apz.util.dialogOk
import video.reface.apz.util.refaceApp
import video.reface.apz.util.removeUnderlines
import video.reface.apz.util.sentryError

import com.android.billingclient.api.SkuDetails

import java.text.NumberFormat
import java.util.Currency

import kotlinx.android.synthetic.main.activity_buy.*

import video.reface.apz.BaseActivity
import video.reface.apz.Config
import video.reface.apz.R
import video.reface.apz.util.LiveResult
import video.reface.apz.util.SafeLinkMovementMethod

class BuyActivity : BaseActivity() {

    companion object {
        private val TAG: String = BuyActivity::class.java.simpleName
    }

    /**
     * Assigned first thing in onCreate, before any remote-config lookup.
     */
    lateinit var config: Config
    /**
     * True from a buy tap until an error, cancel or purchase result arrives; while true, further
     * buy taps are ignored.
     */
    var billingFlowLaunched = false

    /**
     * Formats with the device locale's currency style but the SKU's currency code, so a per-month
     * figure matches the store price's currency.
     */
    private fun formatPrice(price: Double, code: String): String {
        return NumberFormat.getCurrencyInstance().apply {
            currency = Currency.getInstance(code)
        }.format(price)
    }

    /**
     * Plan 1 maps to plan1 and any other value to plan2. The save label is hidden before the
     * animated move for plan 2 and shown after it for plan 1, so it never shows with the second
     * plan selected.
     */
    private fun updateSelector(plan: Int) {
        if (plan == 2) {
            savePerc.visibility = View.INVISIBLE
        }
        // Records the current layout so the constraint change below animates instead of jumping.
        TransitionManager.beginDelayedTransition(plansContainerLayout, null)
        val viewId = when (plan) {
            1 -> plan1.id
            else -> plan2.id
        }
        // Clones the live constraints and pins the selector frame's left and right edges to the
        // chosen plan, centring it over that card.
        ConstraintSet().apply {
            clone(plansContainerLayout)
            connect(planSelectorFrame.id, ConstraintSet.LEFT, viewId, ConstraintSet.LEFT)
            connect(planSelectorFrame.id, ConstraintSet.RIGHT, viewId, ConstraintSet.RIGHT)
        }.applyTo(plansContainerLayout)
        if (plan == 1) {
            savePerc.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = refaceApp().config
        setContentView(R.layout.activity_buy)
        buyTitle.text = config.remoteConfig.getString("buy_screen_title")
        savePerc.text = config.remoteConfig.getString("buy_screen_save_percents_title")
        buttonBuy.text = config.remoteConfig.getString("buy_screen_bro_button")
        // The spinner shows and the plan area stays hidden until the SKU list loads.
        progressElements.visibility = View.VISIBLE
        successElements.visibility = View.GONE
        val movementMethod = SafeLinkMovementMethod()
        listOf(terms, policy).forEach {
            it.removeUnderlines()
            it.movementMethod = movementMethod
        }
        val viewModel = ViewModelProvider(this).get(BuyViewModel::class.java)
        buttonClose.setOnClickListener {
            finish()
        }
        // The remote video URL goes through the app's HTTP cache proxy; the prepared listener
        // makes it loop.
        videoView.setVideoURI(
            Uri.parse(
                refaceApp().httpCache.getProxyUrl(
                    config.remoteConfig.getString("buy_screen_video")
                )
            )
        )
        videoView.setOnPreparedListener {
            it.isLooping = true
        }
        videoView.setZOrderOnTop(false)
        videoView.start()
        // Any value other than "weekly_monthly" falls back to the yearly/monthly layout; this
        // label is sent with every analytics event.
        val screenType = when (refaceApp().config.remoteConfig.getString("android_buy_screen_type")) {
            "weekly_monthly" -> {
                "bro_hands_month-week"
            }
            else -> "bro_hands_year-month"
        }
        // 1 for the first plan, 2 for the second one
        var currentPlan = 1
        // On success this swaps the spinner for the plans, fills both cards and sets the click
        // listeners. It reruns on each emission, replacing the listeners.
        viewModel.skuDetailsAndHadTrial.observe(this, { result ->
            when (result) {
                is LiveResult.Success -> {
                    // Only the second component, the SKU list, is used here.
                    val (_, _skuDetailsList) = result.value
                    progressElements.visibility = View.GONE
                    successElements.visibility = View.VISIBLE
                    updateSelector(currentPlan)
                    lateinit var firstPlanSku: SkuDetails
                    lateinit var secondPlanSku: SkuDetails
                    val skuDetails = arrayListOf<SkuDetails>()
                    // The list must contain both SKUs for the chosen layout, or the non-null
                    // assertion throws. skuDetails keeps them in card order, so index currentPlan
                    // - 1 picks the tapped card's SKU.
                    when (refaceApp().config.remoteConfig.getString("android_buy_screen_type")) {
                        "weekly_monthly" -> {
                            firstPlanSku =
                                _skuDetailsList.find { it.sku == "video.reface.apz.bro_monthly_699" }!!
                            secondPlanSku =
                                _skuDetailsList.find { it.sku == "video.reface.apz.bro_weekly_399" }!!
                            skuDetails.add(firstPlanSku)
                            skuDetails.add(secondPlanSku)
                            // price amounts are given in micro-units
                            val pricePerMonth =
                                secondPlanSku.priceAmountMicros / 7.0 * 30.0 / 1000000.0
                            // Compares the monthly price with four weeks scaled to 30 days. Weekly
                            // 2,000,000 micros gives 2/7*30 ≈ 8.57 per month; monthly 6,000,000
                            // gives (1 - 6/8.57) * 100 = 30. pricePerMonth is that same 8.57,
                            // already divided out of micros.
                            val savePerc =
                                (1 - firstPlanSku.priceAmountMicros / (secondPlanSku.priceAmountMicros / 7.0 * 30.0)) * 100
                            period1.text = getString(R.string.buy_1_month)
                            price1.text = firstPlanSku.price
                            hint1.text = getString(R.string.buy_per_month)
                            this.savePerc.text =
                                getString(R.string.buy_save_perc, savePerc.toInt())
                            period2.text = getString(R.string.buy_1_week)
                            price2.text = secondPlanSku.price
                            hint2.text = getString(
                                R.string.buy_per_month_price,
                                formatPrice(pricePerMonth, secondPlanSku.priceCurrencyCode)
                            )
                        }
                        else -> {
                            firstPlanSku =
                                _skuDetailsList.find { it.sku == "video.reface.apz.bro_annual_3999" }!!
                            secondPlanSku =
                                _skuDetailsList.find { it.sku == "video.reface.apz.bro_monthly_699" }!!
                            skuDetails.add(firstPlanSku)
                            skuDetails.add(secondPlanSku)
                            // price amounts are given in micro-units
                            val pricePerMonth =
                                firstPlanSku.priceAmountMicros / 12.0 / 1000000.0
                            // Yearly 24,000,000 micros against monthly 5,000,000 gives (1 - 24/60)
                            // * 100 = 60, and pricePerMonth 24/12 = 2.0. toInt truncates, and a
                            // yearly price above twelve months gives a negative number.
                            val savePerc =
                                (1 - firstPlanSku.priceAmountMicros / (secondPlanSku.priceAmountMicros * 12.toDouble())) * 100
                            period1.text = getString(R.string.buy_12_months)
                            price1.text = firstPlanSku.price
                            hint1.text = getString(
                                R.string.buy_per_month_price,
                                formatPrice(pricePerMonth, firstPlanSku.priceCurrencyCode)
                            )
                            this.savePerc.text =
                                getString(R.string.buy_save_perc, savePerc.toInt())
                            period2.text = getString(R.string.buy_1_month)
                            price2.text = secondPlanSku.price
                            hint2.text = getString(R.string.buy_per_month)
                        }
                    }
                    // Both listeners write the currentPlan captured by the buy listener, so the
                    // last card tapped decides what is bought.
                    plan1.setOnClickListener {
                        currentPlan = 1
                        updateSelector(currentPlan)
                    }
                    plan2.setOnClickListener {
                        currentPlan = 2
                        updateSelector(currentPlan)
                    }
                    buttonBuy.setOnClickListener {
                        // Drops repeat taps while a flow is open; the observers below clear the
                        // flag.
                        if (billingFlowLaunched) return@setOnClickListener
                        billingFlowLaunched = true
                        progressElements.visibility = View.VISIBLE
                        val skuDetailList = skuDetails[currentPlan - 1]
                        analytics.logEvent(
                            "subscribe_button_click",
                            "product_id" to skuDetailList.sku,
                            "screen_type" to screenType,
                            "previous_screen" to intent.getStringExtra("previous_screen")
                        )
                        refaceApp().billing.initiatePurchaseFlow(
                            this,
                            skuDetailList,
                            intent.getStringExtra("previous_screen"),
                            screenType
                        )
                    }
                }
                is LiveResult.Failure -> {
                    // Only reports the error; the spinner stays visible and no plans appear.
                    sentryError(TAG, "error loading sku details and check if trial used", result.exception!!)
                }
                is LiveResult.Loading -> { }
            }
        })
        // Events other than these two are ignored.
        viewModel.billingEvents.observe(this, {
            when (it) {
                "onPurchaseError" -> {
                    billingFlowLaunched = false
                    // Posted to the view's queue so the change runs on the UI thread in order with
                    // other view work.
                    progressElements.post { progressElements.visibility = View.GONE }
                    dialogOk(R.string.dialog_oops, R.string.buy_error_message) { }
                }
                "onPurchaseCancelled" -> {
                    billingFlowLaunched = false
                    progressElements.post { progressElements.visibility = View.GONE }
                }
            }
        })
        // Any result clears the in-flight flag before the outcome is checked.
        viewModel.purchaseDone.observe(this, { result ->
            billingFlowLaunched = false
            when (result) {
                is LiveResult.Success -> {
                    // Both checks run in turn. A finished purchase closes with RESULT_OK; a
                    // pending one shows a dialog that closes the screen when dismissed.
                    if (refaceApp().billing.broPurchased) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    if (refaceApp().billing.pending) {
                        dialogOk(R.string.buy_pending_title, R.string.buy_pending_message) {
                            finish()
                        }
                    }
                }
                is LiveResult.Failure -> {
                    // On failure the screen closes without setting a result.
                    finish()
                }
                is LiveResult.Loading -> { }
            }
        })
        analytics.logEvent(
            "subscription_screen_view",
            "screen_type" to screenType,
            "previous_screen" to intent.getStringExtra("previous_screen")
        )
    }

    /**
     * Restarts playback each time the screen returns to the foreground, not just at creation.
     */
    override fun onResume() {
        super.onResume()
        videoView.start()
    }
}
