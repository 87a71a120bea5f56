/*
 * Writes one Star through the DAO's insertion adapter inside a transaction, replacing any existing
 * row with the same id.
 */
package video.reface.apz.data;

import java.util.concurrent.Callable;

public class StarInsertCallable implements Callable<Void> {

  public final Star star;
  public final StarDao_Impl starDao;

  public StarInsertCallable(StarDao_Impl starDao, Star star) {
    this.starDao = starDao;
    this.star = star;
  }

  @Override
  public Void call() throws Exception {
    starDao.__db.beginTransaction();
    try {
      starDao.__insertionAdapterOfStar.insert(this.star);
      starDao.__db.setTransactionSuccessful();
    } finally {
      // This runs even when insert throws, and in that case the transaction is rolled back.
      starDao.__db.endTransaction();
    }
    return null;
  }
}
