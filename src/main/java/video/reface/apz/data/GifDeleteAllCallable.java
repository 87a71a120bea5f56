/*
 * Empties the Gif table with the DAO's shared delete-all statement inside a transaction, then
 * returns the statement for reuse.
 */
package video.reface.apz.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class GifDeleteAllCallable implements Callable<Void> {
  private final GifDao_Impl gifDao;

  public GifDeleteAllCallable(GifDao_Impl gifDao) {
    this.gifDao = gifDao;
  }

  @Override
  public Void call() throws Exception {
    final SupportSQLiteStatement _stmt = gifDao.__preparedStmtOfDeleteAll.acquire();
    gifDao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // The delete commits only when it returned normally; otherwise endTransaction rolls it back.
      gifDao.__db.setTransactionSuccessful();
    } finally {
      gifDao.__db.endTransaction();
      // Give the shared statement back for reuse, on success and on failure
      gifDao.__preparedStmtOfDeleteAll.release(_stmt);
    }
    return null;
  }
}
