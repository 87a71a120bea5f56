/*
 * Sends the swap request for a video with the face map, watermark flag and ad token. It then
 * passes the first result to SwapStatusPoller, so the Single ends with the result path.
 */
package video.reface.apz.swap

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.SingleSubject

internal class SwapRequester(
    private val processor: SwapProcessor,
    private val timeToWaitMp4: SingleSubject<Int>,
    val videoId: String,
    val watermark: Boolean,
    val adToken: String
) : Function<MutableMap<String, Array<String>>, Single<String>> {
    override fun apply(t: MutableMap<String, Array<String>>): Single<String> {
        // The flag is read from remote config on every apply, not cached here.
        val useAsyncSwaps = processor.refaceApp.config.remoteConfig.getBoolean("android_use_async_swaps")
        return processor.refaceApp.reface
            .swapVideo(
                videoId, t, watermark,
                useAsyncSwaps,
                adToken
            )
            .flatMap(SwapStatusPoller(processor, timeToWaitMp4))
    }
}
