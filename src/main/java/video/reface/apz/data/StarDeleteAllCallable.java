/*
 * Empties the Star table through the DAO's shared prepared statement inside one transaction.
 */
package video.reface.apz.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class StarDeleteAllCallable implements Callable<Void> {

  public final StarDao_Impl starDao;

  public StarDeleteAllCallable(StarDao_Impl starDao) {
    this.starDao = starDao;
  }

  @Override
  public Void call() throws Exception {
    final SupportSQLiteStatement _stmt = starDao.__preparedStmtOfDeleteAll.acquire();
    starDao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      starDao.__db.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls back on failure, and the statement is
      // released in both cases so the shared statement is not left held.
      starDao.__db.endTransaction();
      starDao.__preparedStmtOfDeleteAll.release(_stmt);
    }
    return null;
  }
}
