package video.reface.apz.data

import androidx.room.Dao
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * No annotation processor runs: starDao() returns the hand-written StarDao_Impl.
 */
@Dao
interface StarDao {
    fun insert(star: Star): Completable
    fun delete(id: Long): Completable
    /** Whether the gif with this id is starred; emits again after every change to Star. */
    fun getLive(id: Long): Observable<Boolean>
    /** The starred gifs, most recently starred first. */
    fun watchAll(): Observable<List<Gif>>
}
