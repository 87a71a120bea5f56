package video.reface.apz.data;

import android.database.Cursor;
import android.support.v4.media.session.MediaSessionCompat;

import d0.w.b;
import d0.w.g;
import d0.w.i;
import d0.w.k;
import d0.w.m;
import d0.y.a.f.f;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k0.b.b0.e.c.h;
import k0.b.j;
import k0.b.n;
import k0.b.t;

import video.reface.apz.util.StringListConverter;

/**
 * Each method packs its SQL work into a Callable. The query itself runs only inside call(), not
 * when the method returns.
 */
public final class FaceDao_Impl implements FaceDao {
    public final g __db;
    public final b<Face> __insertionAdapterOfFace;
    public final StringListConverter __stringListConverter = new StringListConverter();
    public final m __preparedStmtOfDelete;
    public final m __preparedStmtOfDeleteAll;
    public final m __preparedStmtOfUpdateLastUsedTime;

    public FaceDao_Impl(g database) {
        this.__db = database;
        this.__insertionAdapterOfFace = new b<Face>(database) {
            public String createQuery() {
                // INSERT OR REPLACE means saving a face whose id already exists replaces the whole
                // row, so every column, including creationTime, takes the new object's value.
                return "INSERT OR REPLACE INTO `Face` (`id`,`versions`,`sourceImageId`,`imageUrl`,`originalImageUrl`,`creationTime`,`lastUsedTime`) VALUES (?,?,?,?,?,?,?)";
            }

            // Placeholder numbers are 1-based and follow the column list in createQuery.
            // Reordering one without the other puts values into the wrong columns.
            public void bind(f stmt, Face face) {
                if (face.id == null) {
                    stmt.a.bindNull(1);
                } else {
                    stmt.a.bindString(1, face.id);
                }
                // The versions list goes in as the text produced by the converter's gson. A null
                // result binds NULL instead.
                String versionsJson = FaceDao_Impl.this.__stringListConverter.gson.h(face.versions);
                if (versionsJson == null) {
                    stmt.a.bindNull(2);
                } else {
                    stmt.a.bindString(2, versionsJson);
                }
                if (face.sourceImageId == null) {
                    stmt.a.bindNull(3);
                } else {
                    stmt.a.bindString(3, face.sourceImageId);
                }
                if (face.imageUrl == null) {
                    stmt.a.bindNull(4);
                } else {
                    stmt.a.bindString(4, face.imageUrl);
                }
                if (face.originalImageUrl == null) {
                    stmt.a.bindNull(5);
                } else {
                    stmt.a.bindString(5, face.originalImageUrl);
                }
                // Both times are primitive longs, so these two columns always get a value, never
                // NULL.
                stmt.a.bindLong(6, face.creationTime);
                stmt.a.bindLong(7, face.lastUsedTime);
            }
        };
        this.__preparedStmtOfDelete = new m(database) {
            public String createQuery() {
                return "DELETE FROM face WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new m(database) {
            public String createQuery() {
                // Removes every face except the row whose id is "Original", so that entry survives
                // a clear-all.
                return "DELETE FROM face WHERE id != \"Original\"";
            }
        };
        this.__preparedStmtOfUpdateLastUsedTime = new m(database) {
            public String createQuery() {
                return "UPDATE face SET lastUsedTime = ? WHERE id = ?";
            }
        };
    }

    /**
     * The insert runs in its own transaction. setTransactionSuccessful is reached only if insert
     * returns, so a throwing insert ends the transaction without committing.
     */
    public k0.b.b save(final Face face) {
        return k0.b.b.l(new Callable<Void>() {
            public Void call() throws Exception {
                FaceDao_Impl.this.__db.beginTransaction();
                try {
                    FaceDao_Impl.this.__insertionAdapterOfFace.insert(face);
                    FaceDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    FaceDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    public k0.b.b delete(final String faceId) {
        return k0.b.b.l(new Callable<Void>() {
            public Void call() throws Exception {
                // Binding happens before the transaction starts. A null faceId binds NULL, and "id
                // = NULL" matches no row in SQL, so deleting with a null id removes nothing.
                f stmt = FaceDao_Impl.this.__preparedStmtOfDelete.acquire();
                String id = faceId;
                if (id == null) {
                    stmt.a.bindNull(1);
                } else {
                    stmt.a.bindString(1, id);
                }
                FaceDao_Impl.this.__db.beginTransaction();
                try {
                    stmt.a();
                    FaceDao_Impl.this.__db.setTransactionSuccessful();
                } catch (Throwable e) {
                    FaceDao_Impl.this.__db.endTransaction();
                    FaceDao_Impl.this.__preparedStmtOfDelete.release(stmt);
                    throw e;
                }
                FaceDao_Impl.this.__db.endTransaction();
                // Give the shared statement back for reuse
                m sharedStatement = FaceDao_Impl.this.__preparedStmtOfDelete;
                // Only the instance held in mStmt has its mLock cleared; any other statement
                // handed out by acquire is left alone.
                if (stmt == sharedStatement.mStmt) {
                    sharedStatement.mLock.set(false);
                }
                return null;
            }
        });
    }

    public j<Face> load(String faceId) {
        // The id is bound now, when load is called. The query runs later, inside call().
        final i statement = i.f("SELECT * FROM face WHERE id = ?", 1);
        statement.p(1, faceId);
        Callable<Face> callable = new Callable<Face>() {
            // statement.z() runs from finalize, when the garbage collector reclaims this callable,
            // not at the end of call().
            public void finalize() {
                statement.z();
            }

            public Face call() throws Exception {
                Cursor cursor = d0.w.p.b.b(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = MediaSessionCompat.P(cursor, "id");
                    int versionsIndex = MediaSessionCompat.P(cursor, "versions");
                    int sourceImageIdIndex = MediaSessionCompat.P(cursor, "sourceImageId");
                    int imageUrlIndex = MediaSessionCompat.P(cursor, "imageUrl");
                    int originalImageUrlIndex = MediaSessionCompat.P(cursor, "originalImageUrl");
                    int creationTimeIndex = MediaSessionCompat.P(cursor, "creationTime");
                    int lastUsedTimeIndex = MediaSessionCompat.P(cursor, "lastUsedTime");
                    Face face = null;
                    // Only the first matching row is read. When no row matches, face stays null
                    // and null is returned.
                    if (cursor.moveToFirst()) {
                        face = new Face(cursor.getString(idIndex), FaceDao_Impl.this.__stringListConverter.jsonToList(cursor.getString(versionsIndex)), cursor.getString(sourceImageIdIndex), cursor.getString(imageUrlIndex), cursor.getString(originalImageUrlIndex), cursor.getLong(creationTimeIndex), cursor.getLong(lastUsedTimeIndex));
                    }
                    return face;
                } finally {
                    cursor.close();
                }
            }
        };
        k0.b.b0.b.b.b(callable, "callable is null");
        return new h<>(callable);
    }

    public t<List<Face>> loadAll() {
        // Most recently created faces come first. Rows with equal creationTime have no guaranteed
        // order.
        final i statement = i.f("SELECT * FROM face ORDER BY creationTime DESC", 0);
        Callable<List<Face>> callable = new Callable<List<Face>>() {
            public void finalize() {
                statement.z();
            }

            public List<Face> call() throws Exception {
                Cursor cursor = d0.w.p.b.b(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = MediaSessionCompat.P(cursor, "id");
                    int versionsIndex = MediaSessionCompat.P(cursor, "versions");
                    int sourceImageIdIndex = MediaSessionCompat.P(cursor, "sourceImageId");
                    int imageUrlIndex = MediaSessionCompat.P(cursor, "imageUrl");
                    int originalImageUrlIndex = MediaSessionCompat.P(cursor, "originalImageUrl");
                    int creationTimeIndex = MediaSessionCompat.P(cursor, "creationTime");
                    int lastUsedTimeIndex = MediaSessionCompat.P(cursor, "lastUsedTime");
                    // An empty table yields an empty list, never null.
                    ArrayList faces = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        faces.add(new Face(cursor.getString(idIndex), FaceDao_Impl.this.__stringListConverter.jsonToList(cursor.getString(versionsIndex)), cursor.getString(sourceImageIdIndex), cursor.getString(imageUrlIndex), cursor.getString(originalImageUrlIndex), cursor.getLong(creationTimeIndex), cursor.getLong(lastUsedTimeIndex)));
                    }
                    return faces;
                } finally {
                    cursor.close();
                }
            }
        };
        return k.b(callable);
    }

    /**
     * Same row mapping as loadAll, but most recently used faces come first, using the lastUsedTime
     * that the UPDATE statement sets.
     */
    public n<List<Face>> watchAllByLastUsedTime() {
        final i statement = i.f("SELECT * FROM face ORDER BY lastUsedTime DESC", 0);
        Callable<List<Face>> callable = new Callable<List<Face>>() {
            public void finalize() {
                statement.z();
            }

            public List<Face> call() throws Exception {
                Cursor cursor = d0.w.p.b.b(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = MediaSessionCompat.P(cursor, "id");
                    int versionsIndex = MediaSessionCompat.P(cursor, "versions");
                    int sourceImageIdIndex = MediaSessionCompat.P(cursor, "sourceImageId");
                    int imageUrlIndex = MediaSessionCompat.P(cursor, "imageUrl");
                    int originalImageUrlIndex = MediaSessionCompat.P(cursor, "originalImageUrl");
                    int creationTimeIndex = MediaSessionCompat.P(cursor, "creationTime");
                    int lastUsedTimeIndex = MediaSessionCompat.P(cursor, "lastUsedTime");
                    ArrayList faces = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        faces.add(new Face(cursor.getString(idIndex), FaceDao_Impl.this.__stringListConverter.jsonToList(cursor.getString(versionsIndex)), cursor.getString(sourceImageIdIndex), cursor.getString(imageUrlIndex), cursor.getString(originalImageUrlIndex), cursor.getLong(creationTimeIndex), cursor.getLong(lastUsedTimeIndex)));
                    }
                    return faces;
                } finally {
                    cursor.close();
                }
            }
        };
        return k.a(this.__db, false, new String[]{"face"}, callable);
    }

}
