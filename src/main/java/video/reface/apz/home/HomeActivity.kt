/*
 * Builds the home screen. It may first launch onboarding, then shows a date header and fills a
 * vertical RecyclerView from HomeViewModel's modules LiveData. On success it turns each module
 * into a ModuleUI, adds an optional alert and a header, and registers each UI as the view holder
 * creator for its view type in ModuleUIAdapter. On failure it stops the refresh spinner and offers
 * a retry that calls model.update(). Scroll positions live in ScrollStateHolder: they are read
 * back from savedInstanceState in onCreate and written under "scroll_state_bundle" in
 * onSaveInstanceState. onResume shows a rating dialog after a successful swap.
 */
package video.reface.apz.home

import android.content.Intent
import android.os.Bundle

import androidx.core.view.isGone
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import video.reface.apz.util.dialogRetry
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

import com.codemybrainsout.ratingdialog.RatingDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_home.*

import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.billing.BuyActivity
import video.reface.apz.home.category.CategoryModuleUI
import video.reface.apz.home.category.HomeModuleCategoryPaged
import video.reface.apz.home.promo.PromoModuleUI
import video.reface.apz.onboarding.OnboardingActivity
import video.reface.apz.reface.HomeModulePromo
import video.reface.apz.swap.DeleteFaceDialog
import video.reface.apz.util.CallbackRegistry
import video.reface.apz.util.HasCallbackRegistry
import video.reface.apz.util.LiveResult

class HomeActivity : BaseActivity(), HasCallbackRegistry {

    override val callbackRegistry = CallbackRegistry()
    /**
     * Assigned in onCreate and read by onSaveInstanceState, so it must be set before any state is
     * saved.
     */
    lateinit var scrollStateHolder: ScrollStateHolder
    lateinit var modelProvider: ViewModelProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Onboarding starts only when the prefs flag is set and the bro purchase is absent. This
        // activity still finishes its own setup, so it stays underneath onboarding.
        if (refaceApp().prefs.shouldShowOnboarding && !refaceApp().billing.broPurchased) {
            startActivity(Intent(this, OnboardingActivity::class.java))
        }

        setContentView(R.layout.activity_home)

        // Receives the saved Bundle, which may hold the "scroll_state_bundle" entry written in
        // onSaveInstanceState.
        scrollStateHolder = ScrollStateHolder(savedInstanceState)

        // Locale.US keeps day and month names in English whatever the device locale, e.g. "MONDAY,
        // MARCH 4".
        skeletonDate.text = SimpleDateFormat("EEEE, MMMM d", Locale.US).format(Date()).uppercase(Locale.US)

        modelProvider = ViewModelProvider(this)

        val model = modelProvider.get(HomeViewModel::class.java)

        val moduleAdapter = ModuleUIAdapter()
        moduleRecycler.adapter = moduleAdapter
        moduleRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        moduleRecycler.setHasFixedSize(true)

        // One pool is shared by every CategoryModuleUI, so the inner lists reuse view holders
        // across categories; up to 20 spare views of view type 0 are kept.
        val categoryViewPool = RecyclerView.RecycledViewPool()
        categoryViewPool.setMaxRecycledViews(0, 20)

        model.modules.observe(this, Observer { result ->
            when (result) {
                is LiveResult.Success -> {
                    homeSwitcher.displayedChild = 1
                    // Rebuilds only on first load (empty adapter) or after a pull to refresh; any
                    // other Success leaves the shown list untouched.
                    if (moduleAdapter.itemCount == 0 || swipeContainer.isRefreshing) {
                        swipeContainer.isRefreshing = false

                        val items = mutableListOf<ModuleUI>()

                        // The optional alert gets id -2 and the header id -1, so when present the
                        // alert sits above the header and both come before the server modules.
                        if (refaceApp().config.remoteConfig.getBoolean("android_technical_problems")) {
                            items.add(RedAlertModuleUI(-2, refaceApp().config.remoteConfig.getString("android_technical_problems_message")))
                        }

                        items.add(HeaderModuleUI(-1))
                        items.addAll(result.value.map {
                            when (it) {
                                is HomeModuleCategoryPaged -> {
                                    CategoryModuleUI(this, it, categoryViewPool, scrollStateHolder)
                                }
                                is HomeModulePromo -> {
                                    PromoModuleUI(this, it)
                                }
                                else -> {
                                    // Thrown inside the observer, so a module type with no UI
                                    // mapping crashes the screen instead of being skipped.
                                    throw Exception("unknown home module type ${it.javaClass}")
                                }
                            }
                        })

                        moduleAdapter.modules = items
                        // Each view type must always be created by the same kind of module
                        for (ui in items) {
                            val creator = moduleAdapter.viewHolderCreators.get(ui.itemViewType)
                            if (creator != null && creator.javaClass != ui.javaClass) {
                                throw Exception("conflicting view type")
                            }
                            // The put stores the latest module for each view type, which the
                            // adapter then uses to create holders of that type.
                            moduleAdapter.viewHolderCreators.put(ui.itemViewType, ui)
                        }
                        moduleAdapter.notifyDataSetChanged()
                    }
                }
                is LiveResult.Failure -> {
                    // dialogRetry runs the block only when the user asks to retry, which restarts
                    // loading through model.update().
                    swipeContainer.isRefreshing = false
                    dialogRetry {
                        model.update()
                    }
                }
                is LiveResult.Loading -> {
                }
            }
        })
        buttonPro.setOnClickListener {
            val intent = Intent(this, BuyActivity::class.java).apply {
                putExtra("previous_screen", "home")
            }
            startActivityForResult(intent, 42)
        }

        swipeContainer?.setOnRefreshListener {
            // A pull only triggers a reload while swipeContainer is not activated.
            if (!swipeContainer.isActivated) {
                model.update()
            }
        }
        model.purchased.observe(this, Observer { purchased ->
            buttonPro.isGone = purchased || true
            skeletonButtonBro.isGone = purchased
            // Work to run once after the app was updated to this version
            val onAppUpdate = {}
            // Runs the update work for existing users only: a stored version other than -1, or
            // onboarding already done, and a stored value other than 153. E.g. stored 150 runs it,
            // stored 153 skips, and a fresh install with onboarding pending skips.
            if ((refaceApp().prefs.prefs.getInt("app_last_version_number", -1) != -1 ||
                            !refaceApp().prefs.shouldShowOnboarding) &&
                    refaceApp().prefs.prefs.getInt("app_last_version_number", -1) != 153) {
                // Errors are reported through sentryError so they don't crash the purchase
                // observer.
                try {
                    onAppUpdate()
                } catch (throwable: Throwable) {
                    sentryError(HomeActivity::class.java.simpleName, "doOnceOnAppUpdate", throwable)
                }
            }
            // Written after the check on every emission, so later emissions and launches find 153
            // and skip the work.
            refaceApp().prefs.prefs.edit().putInt("app_last_version_number", 153).apply()
        })
        model.faceDeleted.observe(this, Observer { faceDeleted ->
            DeleteFaceDialog().show(supportFragmentManager, DeleteFaceDialog.TAG)
            // Records that the deleted-face dialog was shown once it has been opened.
            model.refaceApp().prefs.prefs.edit()
                .putBoolean("face_deleted_dialog_was_shown", true)
                .apply()
        })
    }

    override fun onDestroy() {
        // Flushes queued analytics events before the activity is torn down.
        analytics.flush()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (refaceApp().newSuccessfulSwapInSession) {
            // Clearing the flag first means the dialog is offered at most once for each successful
            // swap.
            refaceApp().newSuccessfulSwapInSession = false
            val builder = RatingDialog.Builder(this).apply {
                threshold(4f)
                session(20)
                positiveButtonText(getString(R.string.rate_us_not_now))
                negativeButtonText(getString(R.string.rate_us_never))
                formCancelText(getString(R.string.rate_us_cancel))
                formSubmitText(getString(R.string.rate_us_submit))
                ratingBarColor(R.color.colorYellow)
                positiveButtonTextColor(R.color.colorMaterialButton)
                negativeButtonTextColor(R.color.colorMaterialButton)
                onRatingChanged(object : RatingDialog.Builder.RatingDialogListener {
                    override fun onRatingSelected(rating: Float, thresholdCleared: Boolean) {
                        // toInt truncates, so a 4.5 rating is logged as 4.
                        analytics.logEvent("rate_us_rating",
                            "rating" to rating.toInt())
                    }
                })
                onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                    override fun onFormSubmitted(feedback: String) {
                        analytics.logEvent("rate_us_feedback",
                            "feedback" to feedback.substring(0, minOf(100, feedback.length)))
                    }
                })
            }
            RatingDialog(this, builder).apply {
                setOnShowListener {
                    analytics.logEvent("rate_us_shown")
                }
            }.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        // Copies each scroll state into a nested Bundle under its own key, so ScrollStateHolder
        // can find it by the same key.
        for ((key, state) in scrollStateHolder.scrollStates.entries) {
            bundle.putParcelable(key, state)
        }
        outState.putBundle("scroll_state_bundle", bundle)
    }
}
