/*
 * Rx map step that narrows an AddImageResponse to just its imageInfo field.
 */
package video.reface.apz.reface

import io.reactivex.functions.Function

internal object AddImageInfoExtractor : Function<AddImageResponse, ImageInfo> {
    override fun apply(response: AddImageResponse): ImageInfo = response.imageInfo
}
