package video.reface.apz.data

import androidx.room.Dao
import io.reactivex.Completable

/**
 * No annotation processor runs: gifDao() returns the hand-written GifDao_Impl.
 */
@Dao
interface GifDao {
    fun insertGif(gif: Gif): Completable
}
