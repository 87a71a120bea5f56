/*
 * Maps every row of a caller-supplied face query into a list of Face objects, using the DAO's
 * database and string-list converter. The caller chooses the query and its bound arguments; this
 * class only runs it, reads columns by name and closes the cursor. The query goes back to Room's
 * pool from finalize, so it stays usable for as many calls as the object lives.
 */
package video.reface.apz.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FaceListCallable implements Callable<List<Face>> {
  private final FaceDao_Impl faceDao;

  /**
   * Must select columns named as in the face table, or the index lookups throw.
   */
  private final RoomSQLiteQuery statement;

  public FaceListCallable(FaceDao_Impl faceDao, RoomSQLiteQuery statement) {
    this.faceDao = faceDao;
    this.statement = statement;
  }

  @Override
  public List<Face> call() throws Exception {
    final Cursor cursor = DBUtil.query(faceDao.__db, statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int _cursorIndexOfVersions = CursorUtil.getColumnIndexOrThrow(cursor, "versions");
      final int _cursorIndexOfSourceImageId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceImageId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
      final int _cursorIndexOfOriginalImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "originalImageUrl");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "creationTime");
      final int _cursorIndexOfLastUsedTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedTime");
      // An empty result gives an empty list, never null.
      final List<Face> _result = new ArrayList<Face>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Face _item;
        final String _tmpId;
        _tmpId = cursor.getString(_cursorIndexOfId);
        final List<String> _tmpVersions;
        final String _tmp;
        _tmp = cursor.getString(_cursorIndexOfVersions);
        // The versions column is stored as text and is turned back into a list by the same
        // converter that wrote it.
        _tmpVersions = faceDao.__stringListConverter.jsonToList(_tmp);
        final String _tmpSourceImageId;
        _tmpSourceImageId = cursor.getString(_cursorIndexOfSourceImageId);
        final String _tmpImageUrl;
        _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpOriginalImageUrl;
        _tmpOriginalImageUrl = cursor.getString(_cursorIndexOfOriginalImageUrl);
        final long _tmpCreationTime;
        _tmpCreationTime = cursor.getLong(_cursorIndexOfCreationTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = cursor.getLong(_cursorIndexOfLastUsedTime);
        _item = new Face(_tmpId,_tmpVersions,_tmpSourceImageId,_tmpImageUrl,_tmpOriginalImageUrl,_tmpCreationTime,_tmpLastUsedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  /**
   * Runs when the object is garbage collected rather than after call, so repeated calls can reuse
   * the query.
   */
  @Override
  protected void finalize() {
    statement.release();
  }
}
