/*
 * For each face id, this calls the app's faceVersionUpdater check-and-upload method and yields the
 * resulting Face.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apz.data.Face

internal class FaceUploadMapper(val processor: SwapProcessor) : Function<String, Single<Face>> {
    override fun apply(t: String): Single<Face> =
        processor.refaceApp.faceVersionUpdater.checkVersionAndUploadFace(t)
}
