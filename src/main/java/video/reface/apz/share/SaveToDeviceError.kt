package video.reface.apz.share

import video.reface.apz.util.sentryError

import d0.p.s

import k0.b.a0.f

import video.reface.apz.util.LiveResult

class SaveToDeviceError(
    val viewModel: ShareViewModel,
    val liveData: s<LiveResult<Unit>>
) : f<Throwable> {
    override fun accept(t: Throwable) {
        // The error is reported first, then the same throwable reaches observers as a Failure.
        sentryError(viewModel.javaClass.simpleName, "error saving media to device", t)
        liveData.postValue(LiveResult.Failure(t))
    }
}
