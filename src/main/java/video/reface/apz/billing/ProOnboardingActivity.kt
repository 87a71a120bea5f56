/*
 * Shows a subscription onboarding screen: a progress state first, then a looping promo video and a
 * two-block plan picker filled from SKU details. Whether the user already had a trial decides
 * which pair of SKUs the two price blocks show: the 50%-off annual and weekly plans without a
 * trial, the full annual and monthly plans with one. A local currentPlan number (1–4) moves the
 * selector frame and picks the SKU to buy from a fixed four-item list. The buy button starts one
 * billing flow at a time, guarded by billingFlowLaunched, which cancel, error and purchase results
 * reset.
 */
package video.reface.apz.billing

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.android.billingclient.api.SkuDetails
import video.reface.apz.util.RefaceHelpers
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Currency
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.util.LiveResult
import video.reface.apz.util.SafeLinkMovementMethod

class ProOnboardingActivity : BaseActivity() {

    /**
     * Set when a purchase flow starts so repeated taps do nothing; cleared on cancel or error
     * events and whenever purchaseDone emits.
     */
    var billingFlowLaunched = false

    /**
     * selected uses the currentPlan numbering: 1 and 3 place the frame over regularPrice, 2 and 4
     * over offerPrice. savePerc is hidden before the transition starts but shown only after the
     * new constraints are applied.
     */
    private fun updateSelector(selected: Int) {
        if (selected == 2 || selected == 4) {
            findViewById<TextView>(R.id.savePerc).visibility = View.INVISIBLE
        }
        // Must run before the constraint change so the frame's move is animated and not applied
        // instantly.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.plansContainerLayout), null)
        val bindId: Int
        when (selected) {
            1, 3 -> {
                bindId = findViewById<LinearLayout>(R.id.regularPrice).id
            }
            else -> {
                bindId = findViewById<LinearLayout>(R.id.offerPrice).id
            }
        }
        // Move the selector frame over the chosen price block
        val constraintSet = ConstraintSet()
        // Cloning copies the container's current constraints, so only the frame's left and right
        // edges change and every other view keeps its place.
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
        constraintSet.connect(findViewById<View>(R.id.planSelectorFrame).id, ConstraintSet.LEFT, bindId, ConstraintSet.LEFT)
        constraintSet.connect(findViewById<View>(R.id.planSelectorFrame).id, ConstraintSet.RIGHT, bindId, ConstraintSet.RIGHT)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.plansContainerLayout))
        if (selected == 1 || selected == 3) {
            findViewById<TextView>(R.id.savePerc).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_onboarding)

        // Both models are scoped to this activity through ViewModelProvider(this).
        val promoPlansViewModel: PromoPlansViewModel = ViewModelProvider(this).get(PromoPlansViewModel::class.java)
        val buyViewModel: BuyViewModel = ViewModelProvider(this).get(BuyViewModel::class.java)

        // Set progress mode
        findViewById<Group>(R.id.successElements).visibility = View.GONE
        findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE

        findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            finish()
        }

        // The same screenType goes with the view event, the click event, the purchase call and the
        // purchase-success log.
        val screenType = "onboarding_baba_year50OFF_trial"

        val config = RefaceHelpers.refaceApp(this).config
        findViewById<TextView>(R.id.oTitle).text = config.remoteConfig.getString("buy_screen_title")

        // Any emission, even a null one, switches from progress to content; only a non-null URI
        // starts playback.
        promoPlansViewModel.video.observe(this) {
            findViewById<Group>(R.id.progressElements).visibility = View.GONE
            findViewById<Group>(R.id.successElements).visibility = View.VISIBLE

            // Init video
            it?.let {
                findViewById<VideoView>(R.id.videoView).apply {
                    setVideoURI(it)
                    // Looping is set once the player is prepared, so the promo video repeats.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }
                    setZOrderOnTop(false)
                    start()
                }
            }
        }

        val movementMethod = SafeLinkMovementMethod()
        listOf(findViewById<TextView>(R.id.terms), findViewById<TextView>(R.id.policy)).forEach {
            RefaceHelpers.removeUnderlines(it)
            it.movementMethod = movementMethod
        }

        // One-based: the SKU bought is skus[currentPlan - 1], so 1 selects index 0. Click
        // listeners change it, and the buy listener reads it when tapped.
        var currentPlan = 1
        // Starts the request; the result arrives through skuDetailsAndHadTrial, whose latest value
        // reaches the observer registered below.
        buyViewModel.checkIsTrialUsedAndGetSkuDetails()

        buyViewModel.skuDetailsAndHadTrial.observe(this) { result ->
            when (result) {
                is LiveResult.Success -> {
                    val hadTrial = result.value.first
                    val skuList = result.value.second

                    if (hadTrial) {
                        findViewById<MaterialButton>(R.id.buttonBuy).setText(getString(R.string.onboarding_subscribe))
                        findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_two)
                    }

                    updateSelector(currentPlan)

                    // Each lookup uses !!, so if any of the four SKUs is missing from skuList this
                    // throws a NullPointerException.
                    val skuAnnual = skuList.find { it.sku == "video.reface.apz.bro_annual_3999" }!!
                    val skuAnnual50Off = skuList.find { it.sku == "video.reface.apz.bro_annual_50off_1999" }!!
                    val skuWeekly = skuList.find { it.sku == "video.reface.apz.bro_weekly_399" }!!
                    val skuMonthly = skuList.find { it.sku == "video.reface.apz.bro_monthly_699" }!!

                    // Plans
                    val skus = ArrayList<SkuDetails>()
                    // The order matches the plan numbers: 1 → discounted annual, 2 → weekly, 3 →
                    // full annual, 4 → monthly. Without a trial the blocks give 1 and 2; with one
                    // they give 3 and 4.
                    skus.add(skuAnnual50Off)
                    skus.add(skuWeekly)
                    skus.add(skuAnnual)
                    skus.add(skuMonthly)

                    // Only with a trial are offerTitle, the hints and savePerc rewritten; without
                    // one these views keep what the layout sets.
                    if (hadTrial) {
                        // For example, if priceAmountMicros is 39,990,000 this gives 39,990,000 / 12 / 1,000,000
                        // = 3.3325, which is shown through buy_per_month_price.
                        val annualPrice = skuAnnual.priceAmountMicros / 12.0 / 1000000.0
                        // Kept in micros (monthly × 12), so dividing the annual micros by it gives
                        // a plain ratio with no unit change.
                        val annualUsualPrice = skuMonthly.priceAmountMicros * 12.0
                        // With annual priceAmountMicros of 39,990,000 and monthly 6,990,000, the yearly
                        // monthly total is 83,880,000, giving (1 - 0.4768) * 100 = 52.32. toInt()
                        // below truncates this to 52.
                        val annualEconomyPercents = (1 - skuAnnual.priceAmountMicros / annualUsualPrice) * 100

                        findViewById<TextView>(R.id.offerTitle).text = getString(R.string.buy_1_month)

                        // Formats in the device's default locale but with the annual SKU's
                        // currency code; annualPrice is already in major units, not micros.
                        val format = NumberFormat.getCurrencyInstance()
                        format.currency = Currency.getInstance(skuAnnual.priceCurrencyCode)
                        findViewById<TextView>(R.id.hint1).text = getString(
                                R.string.buy_per_month_price,
                                format.format(annualPrice)
                        )
                        findViewById<TextView>(R.id.hint2).text = getString(R.string.buy_per_month)

                        findViewById<TextView>(R.id.savePerc).text =
                                getString(R.string.buy_save_perc, annualEconomyPercents.toInt())
                    }

                    // price1 shows the SKU that plan 1 or 3 would buy, price2 the one for plan 2
                    // or 4.
                    findViewById<TextView>(R.id.price1).text = if (!hadTrial) skuAnnual50Off.price else skuAnnual.price
                    findViewById<TextView>(R.id.price2).text = if (!hadTrial) skuWeekly.price else skuMonthly.price

                    if (!hadTrial) {
                        findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_one, skuAnnual50Off.price)
                    }

                    // Each Success emission replaces this listener. The closure keeps that
                    // emission's skus list, but it reads currentPlan when tapped.
                    findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
                        if (!billingFlowLaunched) {
                            billingFlowLaunched = true

                            // Progress stays visible until a cancel or error event hides it, or
                            // until the screen finishes.
                            findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE

                            val skuDetails = skus[currentPlan - 1]

                            // getStringExtra returns null when the starting intent has no
                            // previous_screen extra, so null is logged and passed on in that case.
                            analytics.logEvent(
                                "subscribe_button_click",
                                "product_id" to skuDetails.sku,
                                "screen_type" to screenType,
                                "previous_screen" to intent.getStringExtra("previous_screen")
                            )

                            RefaceHelpers.refaceApp(this).billing.initiatePurchaseFlow(
                                    this,
                                    skuDetails,
                                    intent.getStringExtra("previous_screen"),
                                    screenType
                            )
                        }
                    }

                    // The first-run flag is cleared only after SKU data loads, not when the screen
                    // opens.
                    RefaceHelpers.refaceApp(this).prefs.prefs.edit().putBoolean("is_first_app_run", false).apply()

                    findViewById<LinearLayout>(R.id.regularPrice).setOnClickListener {
                        // The left block is plan 1 without a trial and plan 3 with one; the button
                        // and comment text change only in the no-trial case.
                        currentPlan = if (!hadTrial) 1 else 3
                        updateSelector(currentPlan)

                        // Set trial button text and comment
                        if (!hadTrial) {
                            findViewById<MaterialButton>(R.id.buttonBuy).setText(getString(R.string.onboarding_start_trial_btn_text_annual))
                            findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_one, skuAnnual50Off.price)
                        }
                    }
                    findViewById<LinearLayout>(R.id.offerPrice).setOnClickListener {
                        // The right block is plan 2 or 4; unlike the left block, it sets the
                        // subscribe text and second comment in both trial states.
                        currentPlan = if (!hadTrial) 2 else 4
                        updateSelector(currentPlan)

                        // Set subscribe button text and comment
                        findViewById<MaterialButton>(R.id.buttonBuy).setText(getString(R.string.onboarding_subscribe))
                        findViewById<TextView>(R.id.oComment).text = getString(R.string.onboarding_comment_two)
                    }
                }
                is LiveResult.Failure -> {
                    // result.exception!! throws if a Failure carries no exception.
                    RefaceHelpers.sentryError(this.javaClass.simpleName, "error loading sku details and check if trial used", result.exception!!)
                }
                is LiveResult.Loading -> { }
            }
        }

        // Events arrive as strings; any value other than these two is ignored.
        buyViewModel.billingEvents.observe(this) {
            when (it) {
                "onPurchaseCancelled" -> {
                    billingFlowLaunched = false
                    // Posting runs the hide on the main thread's queue after the current work.
                    findViewById<Group>(R.id.progressElements).post {
                        findViewById<Group>(R.id.progressElements).visibility = View.GONE
                    }
                }
                "onPurchaseError" -> {
                    // Same reset as cancel, and it also shows an error dialog whose OK action does
                    // nothing.
                    billingFlowLaunched = false
                    findViewById<Group>(R.id.progressElements).post {
                        findViewById<Group>(R.id.progressElements).visibility = View.GONE
                    }
                    RefaceHelpers.dialogOk(this, R.string.dialog_oops, R.string.buy_error_message) {
                    }
                }
            }
        }
        buyViewModel.purchaseDone.observe(this) { result ->
            billingFlowLaunched = false
            when (result) {
                is LiveResult.Success -> {
                    // Both checks below run one after the other, so a pending purchase can still
                    // open its dialog after finish() has been called here.
                    if (RefaceHelpers.refaceApp(this).billing.broPurchased) {
                        // The product id logged here is a fixed string, whatever plan currentPlan
                        // picked.
                        analytics.logSubscribeOnboarding("video.reface.apz.bro_annual_50off_1999", screenType)

                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Pending dialog
                    if (RefaceHelpers.refaceApp(this).billing.pending) {
                        // The pending dialog closes the screen only when the user dismisses it,
                        // with no result set.
                        RefaceHelpers.dialogOk(this, R.string.buy_pending_title, R.string.buy_pending_message) {
                            finish()
                        }
                    }
                }
                is LiveResult.Failure -> {
                    // A failed purchase closes the screen without a dialog or a result.
                    finish()
                }
                is LiveResult.Loading -> { }
            }
        }
        analytics.logEvent("subscription_screen_view", "screen_type" to screenType, "previous_screen" to intent.getStringExtra("previous_screen"))
    }

    override fun onResume() {
        super.onResume()
        // start() runs on every resume, including the first, which comes before the video observer
        // has set any URI.
        findViewById<VideoView>(R.id.videoView).start()
    }
}
