/*
 * Error callback for EditFacesViewModel.deleteAll that reports the failure under the view model's
 * class name; the stored files are not removed.
 */
package video.reface.apz.profile

import video.reface.apz.util.RefaceHelpers
import io.reactivex.functions.Consumer

class DeleteAllErrorConsumer(
    val model: EditFacesViewModel
) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        RefaceHelpers.sentryError(model.javaClass.simpleName, "cannot delete all faces", t)
    }
}
