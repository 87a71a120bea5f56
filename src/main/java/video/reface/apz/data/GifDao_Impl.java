package video.reface.apz.data;

import d0.w.b;
import d0.w.g;
import d0.w.m;
import d0.y.a.f.f;

import java.util.List;

import video.reface.apz.reface.Author;
import video.reface.apz.reface.Person;

public final class GifDao_Impl implements GifDao {
    public final g __db;
    public final b<Gif> __insertionAdapterOfGif;
    public final AuthorTypeConverter __authorTypeConverter = new AuthorTypeConverter();
    public final PersonsTypeConverter __personsTypeConverter = new PersonsTypeConverter();
    public final m __preparedStmtOfDeleteAll;

    public GifDao_Impl(g database) {
        this.__db = database;
        this.__insertionAdapterOfGif = new b<Gif>(database) {
            public String createQuery() {
                // INSERT OR REPLACE means a gif whose id already exists overwrites the whole
                // stored row.
                return "INSERT OR REPLACE INTO `Gif` (`id`,`video_id`,`path`,`webp_path`,`width`,`height`,`persons`,`author`) VALUES (?,?,?,?,?,?,?,?)";
            }

            public void bind(f stmt, Gif gif) {
                stmt.a.bindLong(1, gif.getId());
                if (gif.getVideo_id() == null) {
                    stmt.a.bindNull(2);
                } else {
                    stmt.a.bindString(2, gif.getVideo_id());
                }
                if (gif.getPath() == null) {
                    stmt.a.bindNull(3);
                } else {
                    stmt.a.bindString(3, gif.getPath());
                }
                if (gif.getWebp_path() == null) {
                    stmt.a.bindNull(4);
                } else {
                    stmt.a.bindString(4, gif.getWebp_path());
                }
                // Width and height are bound as integers with no NULL branch, so these columns
                // always get a value.
                stmt.a.bindLong(5, gif.getWidth());
                stmt.a.bindLong(6, gif.getHeight());
                List<Person> persons = gif.getPersons();
                // Columns 7 and 8 hold the converters' gson output for persons and author. Unlike
                // columns 2 to 4, they are bound with bindString and have no NULL branch.
                String personsJson = GifDao_Impl.this.__personsTypeConverter.gson.h(persons);
                stmt.a.bindString(7, personsJson);
                Author author = gif.getAuthor();
                String authorJson = GifDao_Impl.this.__authorTypeConverter.gson.h(author);
                stmt.a.bindString(8, authorJson);
            }
        };
        this.__preparedStmtOfDeleteAll = new m(database) {
            public String createQuery() {
                // Empties the whole Gif table with no exceptions, unlike the face delete-all.
                return "DELETE FROM Gif";
            }
        };
    }

}
