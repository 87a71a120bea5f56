package video.reface.apz.profile

import video.reface.apz.util.RefaceHelpers as h
import io.reactivex.functions.Action

class DeleteAllAction(
    val model: EditFacesViewModel
) : Action {

    /**
     * Only stored face files are removed here. Database rows are not touched.
     */
    override fun run() {
        h.refaceApp(model).faceStorage.deleteAll()
    }
}
