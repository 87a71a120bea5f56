package video.reface.apz.data

import androidx.room.Dao

/**
 * Declares no queries, and Room generates the implementation returned by gifDao().
 */
@Dao
interface GifDao
