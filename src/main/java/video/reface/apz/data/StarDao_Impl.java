/*
 * Implements StarDao on top of a RoomDatabase by preparing SQL once in the constructor and
 * delegating each operation to a small Callable that reads these public fields. Writes are wrapped
 * in Completables and reads in RxRoom observables, so no SQL runs until something subscribes. The
 * two type converters live here so GifListCallable can rebuild Gif rows with them.
 */
package video.reface.apz.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StarDao_Impl implements StarDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Star> __insertionAdapterOfStar;

  public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();

  public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStar = new EntityInsertionAdapter<Star>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means starring an id that is already present overwrites its row, so time
        // takes the new value instead of the insert failing on the duplicate id.
        return "INSERT OR REPLACE INTO `Star` (`id`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Star value) {
        // Positions 1 and 2 match the two placeholders above, in column order: id, then time.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
      }
    };
    // Shared statements are compiled once and reused, so callers must acquire and release them
    // around each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final Star star) {
    // fromCallable defers the insert until subscription, and each new subscription inserts again.
    return Completable.fromCallable(new StarInsertCallable(this, star));
  }

  @Override
  public Completable delete(final long id) {
    return Completable.fromCallable(new StarDeleteCallable(this, id));
  }

  // Emits whether gif id is starred, then again after every change to Star.
  @Override
  public Observable<Boolean> getLive(final long id) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM Star WHERE id = ?)";
    // Borrows a pooled query sized for exactly one bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    return RxRoom.createObservable(__db, false, new String[]{"Star"}, new StarExistsCallable(this, _statement));
  }

  // The starred gifs, most recently starred first, emitted again after every change to Gif or Star.
  @Override
  public Observable<List<Gif>> watchAll() {
    final String _sql = "SELECT Gif.* FROM Gif JOIN Star ON Gif.id = Star.id ORDER BY Star.time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"Gif", "Star"}, new GifListCallable(this, _statement));
  }
}
