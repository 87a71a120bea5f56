/*
 * Writes Gif rows through Room. An insertion adapter binds each Gif's fields and turns the persons
 * list and the author into text with two converters. insertGif passes the insert to
 * GifSaveCallable, which runs it in a transaction on subscribe. A shared delete-all statement
 * built here is used by GifDeleteAllCallable.
 */
package video.reface.apz.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;

import java.util.List;

import video.reface.apz.reface.Author;
import video.reface.apz.reface.Person;

public final class GifDao_Impl implements GifDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Gif> __insertionAdapterOfGif;
    public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();
    public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public GifDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfGif = new EntityInsertionAdapter<Gif>(database) {
            public String createQuery() {
                // Placeholders 1 to 8 follow the column list, and bind fills them in that order; a
                // clash on a unique or primary key replaces the stored row.
                return "INSERT OR REPLACE INTO `Gif` (`id`,`video_id`,`path`,`webp_path`,`width`,`height`,`persons`,`author`) VALUES (?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Gif gif) {
                stmt.bindLong(1, gif.getId());
                if (gif.getVideo_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, gif.getVideo_id());
                }
                if (gif.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, gif.getPath());
                }
                if (gif.getWebp_path() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, gif.getWebp_path());
                }
                stmt.bindLong(5, gif.getWidth());
                stmt.bindLong(6, gif.getHeight());
                // Slots 7 and 8 hold persons and author as text produced by listToString and
                // objToString.
                List<Person> persons = gif.getPersons();
                String personsJson = GifDao_Impl.this.__personsTypeConverter.listToString(persons);
                stmt.bindString(7, personsJson);
                Author author = gif.getAuthor();
                String authorJson = GifDao_Impl.this.__authorTypeConverter.objToString(author);
                stmt.bindString(8, authorJson);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM Gif";
            }
        };
    }

    public Completable insertGif(Gif gif) {
        // Nothing runs until the Completable is subscribed, and each subscription inserts again.
        return Completable.fromCallable(new GifSaveCallable(this, gif));
    }

}
