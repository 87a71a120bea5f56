/*
 * Handles a failed face pipeline: expected errors become breadcrumbs, others are reported through
 * sentryError, and each failure is posted to face.
 */
package video.reface.apz.newimage

import video.reface.apz.util.RefaceHelpers

import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import io.reactivex.functions.Consumer

import video.reface.apz.reface.RefaceException
import video.reface.apz.util.LiveResult

class FaceErrorConsumer(val viewModel: ImageCropViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Only these three types count as expected; any other throwable takes the sentryError
        // branch.
        when (error) {
            is RefaceException, is TimeoutException, is UnknownHostException -> {
                RefaceHelpers.breadcrumb(
                    viewModel::class.java.simpleName,
                    "cannot upload image: $error"
                )
            }
            else -> {
                RefaceHelpers.sentryError(
                    viewModel::class.java.simpleName,
                    "cannot upload image",
                    error
                )
            }
        }

        // Uses postValue because this runs on the pipeline's background thread.
        viewModel.face.postValue(LiveResult.Failure(error))
    }
}
