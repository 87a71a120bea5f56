/*
 * Error handler for the face upload: it logs the failure, then posts it to the view model's face
 * LiveData so observers receive a Failure result.
 */
package video.reface.apz.newimage

import video.reface.apz.util.breadcrumb
import video.reface.apz.util.sentryError
import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apz.reface.RefaceException
import video.reface.apz.util.LiveResult

class HandleFaceError(private val model: ImageGalleryViewModel) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Service, timeout and no-network errors only leave a breadcrumb; any other throwable is
        // reported through sentryError.
        when (t) {
            is RefaceException,
            is TimeoutException,
            is UnknownHostException -> breadcrumb(model.javaClass.simpleName, "cannot upload image: $t")
            else -> sentryError(model.javaClass.simpleName, "cannot upload image", t)
        }
        model.face.postValue(LiveResult.Failure(t))
    }

}
