/*
 * Completion action for saving media to device: it leaves a breadcrumb tagged with the view
 * model's class name and posts Success(Unit) to liveData, which is safe to call from a background
 * thread.
 */
package video.reface.apz.share

import video.reface.apz.util.breadcrumb

import androidx.lifecycle.MutableLiveData

import io.reactivex.functions.Action

import video.reface.apz.util.LiveResult

class SaveToDeviceSuccess(
    val model: ShareViewModel,
    val liveData: MutableLiveData<LiveResult<Unit>>
) : Action {
    override fun run() {
        breadcrumb(model.javaClass.simpleName, "saveToDevice ok")
        liveData.postValue(LiveResult.Success(Unit))
    }
}
