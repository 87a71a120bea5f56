/*
 * Callback a face row uses to report a more-button click and its anchor view.
 */
package video.reface.apz.debug.faces

import android.view.View
import video.reface.apz.data.Face

interface DebugFaceItemAction {
    fun moreClicked(face: Face, anchor: View)
}
