/*
 * Sets lastUsedTime on one face row through the DAO's shared update statement, inside a
 * transaction, using the time and id captured when the object is built.
 */
package video.reface.apz.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class FaceUpdateLastUsedTimeCallable implements Callable<Void> {
  private final FaceDao_Impl faceDao;

  private final long time;

  private final String faceId;

  public FaceUpdateLastUsedTimeCallable(FaceDao_Impl faceDao, long time, String faceId) {
    this.faceDao = faceDao;
    this.time = time;
    this.faceId = faceId;
  }

  @Override
  public Void call() throws Exception {
    final SupportSQLiteStatement _stmt = faceDao.__preparedStmtOfUpdateLastUsedTime.acquire();
    _stmt.bindLong(1, time);
    // A null id binds NULL; id = NULL matches no row, so the update then changes nothing.
    if (faceId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, faceId);
    }
    faceDao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      faceDao.__db.setTransactionSuccessful();
      return null;
    } finally {
      // The release sits in finally, so it runs on both success and failure.
      faceDao.__db.endTransaction();
      // Give the shared statement back for reuse
      faceDao.__preparedStmtOfUpdateLastUsedTime.release(_stmt);
    }
  }
}
