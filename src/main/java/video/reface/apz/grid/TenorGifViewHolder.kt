/*
 * Holds one Tenor GIF drawee and passes its loaded Animatable, if there is one, to the current
 * listener.
 */
package video.reface.apz.grid

import android.graphics.drawable.Animatable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import video.reface.apz.tenor.TenorGif

/**
 * Has no bind method, so listener and controllerListener are public for whoever binds the view.
 */
class TenorGifViewHolder(val simpleDraweeView: SimpleDraweeView) : RecyclerView.ViewHolder(simpleDraweeView) {

    interface Listener {
        fun onGifClick(view: View, gif: TenorGif)
        fun onAnimatableSet(animatable: Animatable)
    }

    /**
     * Set by the binder on each reuse; if it is not reset, events go to the listener from the
     * previous bind.
     */
    var listener: Listener? = null

    /**
     * Only fires if the binder attaches it to the drawee's controller, and events are dropped
     * while listener is null.
     */
    val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (animatable != null) {
                listener?.onAnimatableSet(animatable)
            }
        }

        override fun onFailure(id: String, throwable: Throwable) {
        }
    }
}
