/*
 * Rx map step that keeps only the videoInfo of an AddVideoResponse, like AddVideoInfoExtractor
 * does.
 */
package video.reface.apz.reface

import io.reactivex.functions.Function

internal object AddTenorVideoInfoExtractor : Function<AddVideoResponse, VideoInfo> {
    override fun apply(response: AddVideoResponse): VideoInfo = response.videoInfo
}
