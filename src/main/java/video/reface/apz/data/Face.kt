/*
 * Room entity for a stored face, keyed by id, with its image URLs, its version list and its
 * creation and last-use times.
 */
package video.reface.apz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Face(
    @PrimaryKey
    val id: String,
    val versions: List<String>,
    val sourceImageId: String,
    val imageUrl: String,
    val originalImageUrl: String,
    val creationTime: Long,
    val lastUsedTime: Long) {

    companion object {
        /**
         * A placeholder face with the id "Original", an empty versions list and zero times;
         * FaceDao.deleteAll leaves the face with this id in place.
         */
        val default = Face(
            id = "Original",
            versions = emptyList(),
            sourceImageId = "",
            imageUrl = "",
            originalImageUrl = "",
            creationTime = 0,
            lastUsedTime = 0
        )
    }
}
