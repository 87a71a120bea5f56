package video.reface.apz.data

import androidx.room.Dao
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * No annotation processor runs: faceDao() returns the hand-written FaceDao_Impl, which holds the
 * SQL for each method.
 */
@Dao
interface FaceDao {
    fun save(face: Face): Completable
    fun delete(faceId: String): Completable
    /** Deletes every face except "Original". */
    fun deleteAll(): Completable
    fun updateLastUsedTime(time: Long, faceId: String): Completable
    fun load(faceId: String): Maybe<Face>
    fun loadAll(): Single<List<Face>>
    fun watchAllByLastUsedTime(): Observable<List<Face>>
}
