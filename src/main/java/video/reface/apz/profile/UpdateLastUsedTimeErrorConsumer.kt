/*
 * Error callback for EditFacesViewModel.updateLastUsedTime that reports the failure with the face
 * id under the view model's class name.
 */
package video.reface.apz.profile

import video.reface.apz.util.RefaceHelpers
import io.reactivex.functions.Consumer

class UpdateLastUsedTimeErrorConsumer(
    val model: EditFacesViewModel,
    val faceId: String
) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        RefaceHelpers.sentryError(model.javaClass.simpleName, "cannot update last used time for face $faceId", t)
    }
}
