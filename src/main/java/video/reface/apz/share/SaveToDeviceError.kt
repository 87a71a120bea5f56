/*
 * Error consumer for saving media to device: it reports the throwable via sentryError, tagged with
 * the view model's class name, then posts a Failure carrying it to liveData.
 */
package video.reface.apz.share

import video.reface.apz.util.sentryError

import androidx.lifecycle.MutableLiveData

import io.reactivex.functions.Consumer

import video.reface.apz.util.LiveResult

class SaveToDeviceError(
    val viewModel: ShareViewModel,
    val liveData: MutableLiveData<LiveResult<Unit>>
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // postValue lets this run on a background thread and delivers on the main thread.
        sentryError(viewModel.javaClass.simpleName, "error saving media to device", t)
        liveData.postValue(LiveResult.Failure(t))
    }
}
