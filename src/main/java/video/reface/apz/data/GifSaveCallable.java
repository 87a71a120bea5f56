/*
 * Inserts or replaces one Gif through the DAO's insertion adapter within a transaction, so a
 * failed insert leaves the table unchanged.
 */
package video.reface.apz.data;

import java.util.concurrent.Callable;

public class GifSaveCallable implements Callable<Void> {
  private final GifDao_Impl gifDao;

  private final Gif gif;

  public GifSaveCallable(GifDao_Impl gifDao, Gif gif) {
    this.gifDao = gifDao;
    this.gif = gif;
  }

  @Override
  public Void call() throws Exception {
    gifDao.__db.beginTransaction();
    try {
      gifDao.__insertionAdapterOfGif.insert(gif);
      gifDao.__db.setTransactionSuccessful();
      return null;
    } finally {
      gifDao.__db.endTransaction();
    }
  }
}
