/*
 * Describes one image: its size, path, processing status with description and time, and faces
 * keyed by string.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class ImageInfo(val id: String, val width: Int, val height: Int, val image_path: String, val status: ImageProcessingStatus, val status_description: String, val processing_time: String, val faces: Map<String, Face>)
