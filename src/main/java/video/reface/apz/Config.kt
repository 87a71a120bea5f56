package video.reface.apz

import android.content.Context
import androidx.annotation.Keep
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

/**
 * The remote-config values the app reads, with their defaults from res/xml/remote_config_defaults.
 */
class Config(context: Context) {
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaults(context, R.xml.remote_config_defaults)
    }

    val swapModelId: String get() = remoteConfig.getString("swap_model_id")

    /** The face version each kind of swap needs; older faces are uploaded again. */
    val faceVersions: FaceVersions get() = gson.fromJson(remoteConfig.getString("face_versions"), FaceVersions::class.java)

    val adsFreeRefacesCount: Long get() = remoteConfig.getLong("ads_free_refaces_count")

    val showPreAdPopup: Boolean get() = remoteConfig.getBoolean("show_pre_ad_popup")

    /** In seconds. */
    val gifMaxDuration: Long get() = remoteConfig.getLong("android_max_gif_duration")

    @Keep
    data class FaceVersions(val gifs: String, val promo: String)

    companion object {
        val gson = Gson()
        val defaultOnboardingGif = StandaloneGif(videoId = "onboarding", personId = "0")
    }
}
