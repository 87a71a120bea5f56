/*
 * Writes a breadcrumb tagged with the view model's class name after the face has been stored.
 */
package video.reface.apz.newimage

import video.reface.apz.util.RefaceHelpers

import io.reactivex.functions.Consumer

import video.reface.apz.data.Face

class FaceSavedLogger(val viewModel: ImageCropViewModel) : Consumer<Face> {
    override fun accept(t: Face) {
        RefaceHelpers.breadcrumb(viewModel::class.java.simpleName, "face saved")
    }
}
