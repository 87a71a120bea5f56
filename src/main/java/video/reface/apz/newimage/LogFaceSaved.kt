/*
 * Consumer that ignores the face it receives and only leaves a "face saved" breadcrumb tagged with
 * the view model's class name.
 */
package video.reface.apz.newimage

import video.reface.apz.util.breadcrumb
import io.reactivex.functions.Consumer
import video.reface.apz.data.Face

class LogFaceSaved(private val model: ImageGalleryViewModel) : Consumer<Face> {

    override fun accept(t: Face?) {
        breadcrumb(model.javaClass.simpleName, "face saved")
    }

}
