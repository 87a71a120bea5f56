package video.reface.apz.share

import video.reface.apz.util.breadcrumb

import d0.p.s

import k0.b.a0.a

import video.reface.apz.util.LiveResult

class SaveToDeviceSuccess(
    val model: ShareViewModel,
    val liveData: s<LiveResult<Unit>>
) : a {
    override fun run() {
        breadcrumb(model.javaClass.simpleName, "saveToDevice ok")
        // The save yields no value, so success carries Unit.
        liveData.postValue(LiveResult.Success(Unit))
    }
}
