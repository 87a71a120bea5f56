package video.reface.apz.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StarDao_Impl implements StarDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Star> __insertionAdapterOfStar;

  public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();

  public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Inserting a Star whose id already exists replaces that row, so its time is overwritten
    // instead of failing.
    this.__insertionAdapterOfStar = new EntityInsertionAdapter<Star>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Star` (`id`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Star value) {
        // Placeholder indexes are 1-based and follow the column order in the query: id, then time.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.time);
      }
    };
    // These shared statements are reused across calls, so each acquire must be paired with a
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star";
        return _query;
      }
    };
  }
}
