/*
 * Completion callback for EditFacesViewModel.deleteAll that removes all stored face files through
 * faceStorage.
 */
package video.reface.apz.profile

import video.reface.apz.util.RefaceHelpers
import io.reactivex.functions.Action

class DeleteAllAction(
    val model: EditFacesViewModel
) : Action {

    override fun run() {
        RefaceHelpers.refaceApp(model).faceStorage.deleteAll()
    }
}
