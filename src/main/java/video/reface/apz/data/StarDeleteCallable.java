/*
 * Removes the Star row for one id using the DAO's shared delete statement inside a transaction; an
 * id with no row deletes nothing and raises no error.
 */
package video.reface.apz.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class StarDeleteCallable implements Callable<Void> {

  public final long id;
  public final StarDao_Impl starDao;

  public StarDeleteCallable(StarDao_Impl starDao, long id) {
    this.starDao = starDao;
    this.id = id;
  }

  @Override
  public Void call() throws Exception {
    final SupportSQLiteStatement _stmt = starDao.__preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Binds the id to the single placeholder in the WHERE id = ? clause.
    _stmt.bindLong(_argIndex, id);
    starDao.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      starDao.__db.setTransactionSuccessful();
    } finally {
      starDao.__db.endTransaction();
      starDao.__preparedStmtOfDelete.release(_stmt);
    }
    return null;
  }
}
