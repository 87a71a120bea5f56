/*
 * Runs a prepared Room query against the database held by a StarDao_Impl and turns every result
 * row into a Gif. Column positions are looked up by name once, before the loop. Each row's plain
 * columns are then read directly, while the persons and author text columns are decoded through
 * the converters owned by the same StarDao_Impl. StarDao_Impl.watchAll hands an instance to
 * RxRoom, so call runs again each time the watched tables change.
 */
package video.reface.apz.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import video.reface.apz.reface.Author;
import video.reface.apz.reface.Person;

public class GifListCallable implements Callable<List<Gif>> {

  public final RoomSQLiteQuery statement;
  public final StarDao_Impl starDao;

  public GifListCallable(StarDao_Impl starDao, RoomSQLiteQuery statement) {
    this.starDao = starDao;
    this.statement = statement;
  }

  // Returns the query to the shared pool once this callable is collected.
  @Override
  public void finalize() {
    statement.release();
  }

  @Override
  public List<Gif> call() throws Exception {
    final Cursor _cursor = DBUtil.query(starDao.__db, statement, false, null);
    try {
      // Each lookup throws if the result lacks that column, so a query that selects too few
      // columns fails here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfWebpPath = CursorUtil.getColumnIndexOrThrow(_cursor, "webp_path");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "persons");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      // The list is sized from the row count; with no matching rows the loop never runs and an
      // empty list is returned, not null.
      final List<Gif> _result = new ArrayList<Gif>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Gif _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpWebpPath;
        _tmpWebpPath = _cursor.getString(_cursorIndexOfWebpPath);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPersons);
        final List<Person> _tmpPersons;
        // Persons are stored as one text column and rebuilt into a list by the shared converter.
        _tmpPersons = starDao.__personsTypeConverter.stringToList(_tmp);
        final Author _tmpAuthor;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAuthor);
        _tmpAuthor = starDao.__authorTypeConverter.stringToObj(_tmp_1);
        _item = new Gif(_tmpId,_tmpVideoId,_tmpPath,_tmpWebpPath,_tmpWidth,_tmpHeight,_tmpPersons,_tmpAuthor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed in finally even when a converter or the Gif constructor throws; the
      // statement stays held so later reruns can reuse it.
      _cursor.close();
    }
  }
}
