package video.reface.apz.util

import android.util.Size

/**
 * The extension form of getNearestPictureSize for android.util.Size lists (CameraPreview calls it
 * so); RefaceHelpers has it only for Camera.Size lists.
 */
@JvmName("getNearestSize")
fun List<Size>.getNearestPictureSize(width: Int, height: Int): Size = getNearestPictureSize(this, width, height)
