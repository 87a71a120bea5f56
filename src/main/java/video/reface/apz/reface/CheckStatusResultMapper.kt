/*
 * Turns a SwapVideoResponse into a SwapResult. When videoInfo is present it gives Ready with the
 * video path; when videoInfo is null it gives Processing with the wait time and the swapped video
 * id.
 */
package video.reface.apz.reface

import io.reactivex.functions.Function

internal object CheckStatusResultMapper : Function<SwapVideoResponse, SwapResult> {
    override fun apply(response: SwapVideoResponse): SwapResult =
        if (response.videoInfo != null) SwapResult.Ready(response.videoInfo.video_path)
        else SwapResult.Processing(response.time_to_wait, response.swapped_video_id)
}
