/*
 * File URIs of a stored face: its full image and its JPEG preview.
 */
package video.reface.apz.data

import android.net.Uri

data class AddStoreResult(val image: Uri, val preview: Uri)
