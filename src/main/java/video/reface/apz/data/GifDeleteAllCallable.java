package video.reface.apz.data;

import d0.w.m;
import d0.y.a.f.f;

import java.util.concurrent.Callable;

/**
 * Empties the Gif table in one transaction. On failure the transaction is ended and release runs
 * before the error is rethrown.
 */
public class GifDeleteAllCallable implements Callable<Void> {
  private final GifDao_Impl gifDao;

  public GifDeleteAllCallable(GifDao_Impl gifDao) {
    this.gifDao = gifDao;
  }

  @Override
  public Void call() throws Exception {
    final f _stmt = gifDao.__preparedStmtOfDeleteAll.acquire();
    gifDao.__db.beginTransaction();
    try {
      _stmt.a();
      gifDao.__db.setTransactionSuccessful();
    } catch (Throwable e) {
      gifDao.__db.endTransaction();
      gifDao.__preparedStmtOfDeleteAll.release(_stmt);
      throw e;
    }
    gifDao.__db.endTransaction();
    // Give the shared statement back for reuse
    final m sharedStatement = gifDao.__preparedStmtOfDeleteAll;
    if (_stmt == sharedStatement.mStmt) {
      sharedStatement.mLock.set(false);
    }
    return null;
  }
}
