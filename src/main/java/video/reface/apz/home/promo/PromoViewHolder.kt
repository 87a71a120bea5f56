/*
 * Holds the promo card's root view and forwards taps anywhere on it to the listener that
 * PromoModuleUI assigns when it binds the holder.
 */
package video.reface.apz.home.promo

import android.view.ViewGroup
import video.reface.apz.home.ModuleViewHolder

class PromoViewHolder(val view: ViewGroup) : ModuleViewHolder(view) {

    companion object {
        val TAG = PromoViewHolder::class.java.simpleName
    }

    /**
     * While this is null, taps on the card are ignored.
     */
    var listener: PromoListener? = null

    init {
        view.setOnClickListener {
            listener?.onBannerClick()
        }
    }

    interface PromoListener {
        fun onBannerClick()
    }
}
