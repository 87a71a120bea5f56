package video.reface.apz.profile

import g0.l.d.n.h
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
