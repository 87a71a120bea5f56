package video.reface.apz.data

import androidx.room.Dao

/**
 * Declares no queries, and Room generates the implementation returned by faceDao().
 */
@Dao
interface FaceDao
