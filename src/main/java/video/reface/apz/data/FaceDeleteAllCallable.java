package video.reface.apz.data;

import d0.w.m;
import d0.y.a.f.f;

import java.util.concurrent.Callable;

/**
 * Runs the delete-all statement, which spares the row with id "Original", inside one transaction.
 */
public class FaceDeleteAllCallable implements Callable<Void> {
  private final FaceDao_Impl faceDao;

  public FaceDeleteAllCallable(FaceDao_Impl faceDao) {
    this.faceDao = faceDao;
  }

  @Override
  public Void call() throws Exception {
    final f _stmt = faceDao.__preparedStmtOfDeleteAll.acquire();
    faceDao.__db.beginTransaction();
    try {
      _stmt.a();
      faceDao.__db.setTransactionSuccessful();
    } catch (Throwable e) {
      faceDao.__db.endTransaction();
      faceDao.__preparedStmtOfDeleteAll.release(_stmt);
      throw e;
    }
    faceDao.__db.endTransaction();
    // Give the shared statement back for reuse
    final m sharedStatement = faceDao.__preparedStmtOfDeleteAll;
    if (_stmt == sharedStatement.mStmt) {
      sharedStatement.mLock.set(false);
    }
    return null;
  }
}
