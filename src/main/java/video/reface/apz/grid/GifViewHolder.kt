/*
 * Binds one Gif to a SimpleDraweeView inside a RecyclerView. It sizes the view by the GIF's aspect
 * ratio, loads the GIF through Fresco, and reports clicks and ready animations to a Listener. bind
 * is the only entry point and must run on each reuse, because it replaces the listener, layout
 * params, controller and click handler together.
 */
package video.reface.apz.grid

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import video.reface.apz.data.Gif

class GifViewHolder(val simpleDraweeView: SimpleDraweeView, private val horizontal: Boolean, private val autoPlay: Boolean) : RecyclerView.ViewHolder(simpleDraweeView) {

    interface Listener {
        fun onGifClick(view: View, gif: Gif)
        fun onAnimatableSet(animatable: Animatable)
    }

    private var listener: Listener? = null

    private val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            // Static images come with no Animatable, so only animated results reach
            // onAnimatableSet.
            if (animatable != null) {
                listener?.onAnimatableSet(animatable)
            }
        }

        override fun onFailure(id: String, throwable: Throwable) {
        }
    }

    fun bind(uri: Uri, gif: Gif, listener: Listener?) {
        this.listener = listener

        // For example, 480 by 270 gives about 1.78, and the drawee uses this to derive the
        // wrap-content side from the fixed side.
        val aspectRatio = gif.width.toFloat() / gif.height.toFloat()
        var params: RecyclerView.LayoutParams = if (horizontal) {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        simpleDraweeView.apply {
            this.aspectRatio = aspectRatio
            layoutParams = params
            // setOldController hands the previous controller to Fresco so it can be reused when
            // the holder is recycled; autoPlay decides whether Fresco starts animations on its
            // own.
            controller =
                Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
                    .setControllerListener(controllerListener)
                    .setOldController(controller)
                    .setAutoPlayAnimations(autoPlay)
                    .build()

            setOnClickListener { view: View ->
                listener?.onGifClick(view, gif)
            }
        }
    }
}
