/*
 * Screen that sells the weekly subscription. It plays a looping promo video, shows the weekly
 * product's price and starts the purchase flow through the app's billing object. LiveData from two
 * view models drives it: PromoPlansViewModel supplies the video URI, and BuyViewModel supplies the
 * SKU details, billing events and the purchase outcome. billingFlowLaunched is set on the buy
 * click and cleared on an error, a cancel or any purchase result, so repeated taps cannot start a
 * second flow.
 */
package video.reface.apz.billing

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.Group
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.util.LiveResult

class WeeklyPromoActivity : BaseActivity() {
    /**
     * A plain field that is not saved, so it starts false again whenever the activity is
     * recreated.
     */
    var billingFlowLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_promo)
        val model = ViewModelProvider(this).get(PromoPlansViewModel::class.java)
        val billingModel = ViewModelProvider(this).get(BuyViewModel::class.java)
        val screenType = "onboarding_baba_week_trial"

        // Progress stays visible until the video or the SKU details arrive, and purchase content
        // stays hidden until the SKU details load.
        findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE
        findViewById<Group>(R.id.successElements).visibility = View.GONE

        findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            finish()
        }

        model.video.observe(this, Observer { videoUri: Uri? ->
            if (videoUri != null) {
                findViewById<VideoView>(R.id.videoView).setVideoURI(videoUri)
                findViewById<VideoView>(R.id.videoView).setOnPreparedListener(LoopingPreparedListener)
                findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
                findViewById<VideoView>(R.id.videoView).start()
            }
            // Progress is hidden even for a null URI, so the screen never stays stuck on loading.
            findViewById<Group>(R.id.progressElements).visibility = View.GONE
        })

        billingModel.skuDetailsAndHadTrial.observe(this, Observer { skuDetailsAndHadTrial ->
            when (skuDetailsAndHadTrial) {
                is LiveResult.Success -> {
                    val skuDetails = skuDetailsAndHadTrial.value.second

                    findViewById<Group>(R.id.progressElements).visibility = View.GONE
                    findViewById<Group>(R.id.successElements).visibility = View.VISIBLE

                    val skuWeekly_299 = skuDetails.find { it.sku == "video.reface.apz.bro_weekly_299" }!!

                    // The footer shows the store-formatted price of the weekly SKU.
                    findViewById<TextView>(R.id.footer).text =
                        getString(R.string.promo_weekly_comment, skuWeekly_299.price)

                    findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
                        if (!billingFlowLaunched) {
                            billingFlowLaunched = true
                            findViewById<Group>(R.id.progressElements).visibility = View.VISIBLE
                            // The click is logged before the flow starts; previous_screen is null
                            // when the launching intent lacks that extra.
                            analytics.logEvent("subscribe_button_click",
                                "product_id" to skuWeekly_299.sku,
                                "screen_type" to screenType,
                                "previous_screen" to intent.getStringExtra("previous_screen")
                            )
                            // This call's return value is not used here; the screen learns the
                            // outcome only from the billingEvents and purchaseDone observers
                            // below.
                            RefaceHelpers.refaceApp(this).billing.initiatePurchaseFlow(
                                this, skuWeekly_299,
                                intent.getStringExtra("previous_screen"),
                                screenType
                            )
                        }
                    }
                }
                is LiveResult.Failure -> {
                    // A failure is only reported, so purchase content stays hidden and the buy
                    // button is never wired.
                    RefaceHelpers.sentryError(javaClass.simpleName, "error loading sku details and check if trial used",
                        skuDetailsAndHadTrial.exception!!)
                }
                is LiveResult.Loading -> { }
            }
        })

        billingModel.billingEvents.observe(this, Observer { event: String? ->
            when (event) {
                "onPurchaseError" -> {
                    billingFlowLaunched = false
                    // The visibility change is posted to the view's message queue, so it runs
                    // after the current observer callback returns.
                    findViewById<Group>(R.id.progressElements).post {
                        findViewById<Group>(R.id.progressElements).visibility = View.GONE
                    }
                    RefaceHelpers.dialogOk(this, R.string.dialog_oops, R.string.buy_error_message, OnBuyErrorDismissed)
                }
                "onPurchaseCancelled" -> {
                    // A cancel resets the guard and the progress just as an error does, but shows
                    // no dialog.
                    billingFlowLaunched = false
                    findViewById<Group>(R.id.progressElements).post {
                        findViewById<Group>(R.id.progressElements).visibility = View.GONE
                    }
                }
            }
        })

        // Every result, including Loading, clears the guard, so the buy button works again.
        billingModel.purchaseDone.observe(this, Observer { purchaseDone ->
            billingFlowLaunched = false

            when (purchaseDone) {
                is LiveResult.Success -> {
                    // This check and the pending check below are not exclusive: if both flags are
                    // set, finish is called and the pending dialog is still requested.
                    if (RefaceHelpers.refaceApp(this).billing.broPurchased) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // A pending purchase keeps the screen open until the user dismisses the
                    // dialog, which then finishes the activity.
                    if (RefaceHelpers.refaceApp(this).billing.pending) {
                        RefaceHelpers.dialogOk(
                            this,
                            R.string.buy_pending_title,
                            R.string.buy_pending_message
                        ) { finish() }
                    }
                }
                is LiveResult.Failure -> finish()
                is LiveResult.Loading -> { }
            }
        })
        analytics.logEvent("subscription_screen_view",
            "screen_type" to "onboarding_baba_week_trial",
            "previous_screen" to intent.getStringExtra("previous_screen")
        )
    }

    override fun onResume() {
        super.onResume()
        // Starts the video on every resume, so playback picks up again when the activity returns
        // to the foreground.
        findViewById<VideoView>(R.id.videoView).start()
    }
}
