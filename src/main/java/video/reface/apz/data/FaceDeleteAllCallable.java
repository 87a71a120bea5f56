/*
 * Runs a FaceDao_Impl's shared delete-all statement inside a transaction, which empties the face
 * table apart from the row the statement spares, then returns the statement for reuse.
 */
package video.reface.apz.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class FaceDeleteAllCallable implements Callable<Void> {
  private final FaceDao_Impl faceDao;

  public FaceDeleteAllCallable(FaceDao_Impl faceDao) {
    this.faceDao = faceDao;
  }

  @Override
  public Void call() throws Exception {
    final SupportSQLiteStatement _stmt = faceDao.__preparedStmtOfDeleteAll.acquire();
    faceDao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marks success so that endTransaction commits; an exception from the delete skips this step
      // and the delete is rolled back.
      faceDao.__db.setTransactionSuccessful();
    } finally {
      faceDao.__db.endTransaction();
      // Give the shared statement back for reuse, on success and on failure
      faceDao.__preparedStmtOfDeleteAll.release(_stmt);
    }
    return null;
  }
}
