package video.reface.apz

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Observable

/**
 * The app's settings in one SharedPreferences file. The properties use the same keys that other
 * files read and write directly through [prefs].
 */
class Prefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("reface", Context.MODE_PRIVATE)

    var selectedFaceId: String
        get() = prefs.getString("selected_face_id", "") ?: ""
        set(value) = prefs.edit().putString("selected_face_id", value).apply()

    /** True until onboarding ends, which writes "is_first_app_run" false. */
    val shouldShowOnboarding: Boolean
        get() = prefs.getBoolean("is_first_app_run", true)

    var promoAndGifSwapsCount: Int
        get() = prefs.getInt("promo_and_gif_swaps_count", 0)
        set(value) = prefs.edit().putInt("promo_and_gif_swaps_count", value).apply()

    val blockerDialogShown: Boolean
        get() = prefs.getBoolean("blocker_dialog_shown", false)

    /** The name of each key written from now on. */
    fun changes(): Observable<String> = Observable.create { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key != null) emitter.onNext(key) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
