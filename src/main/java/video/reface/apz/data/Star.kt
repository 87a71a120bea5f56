/*
 * Room entity for a starred gif: its id and when it was starred.
 */
package video.reface.apz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Star")
class Star(@PrimaryKey val id: Long, val time: Long)
