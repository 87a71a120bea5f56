package video.reface.apz.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class StarExistsCallable implements Callable<Boolean> {

  public final RoomSQLiteQuery statement;
  public final StarDao_Impl starDao;

  public StarExistsCallable(StarDao_Impl starDao, RoomSQLiteQuery statement) {
    this.starDao = starDao;
    this.statement = statement;
  }

  // Returns the query to the shared pool once this callable is collected.
  @Override
  public void finalize() {
    statement.release();
  }

  @Override
  public Boolean call() throws Exception {
    final Cursor _cursor = DBUtil.query(starDao.__db, statement, false, null);
    try {
      // null when there is no row or the first column is NULL
      final Boolean _result;
      // Only the first column of the first row is read. Any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        // Any nonzero value counts as true: 0 gives false, while 1 or 5 gives true.
        _result = _tmp == null ? null : _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
