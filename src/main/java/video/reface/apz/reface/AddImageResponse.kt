/*
 * Wraps one ImageInfo under the key imageInfo, kept by @Keep.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class AddImageResponse(val imageInfo: ImageInfo)
