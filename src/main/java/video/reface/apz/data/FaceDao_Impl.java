/*
 * Reads and writes Face rows in the face table through Room and returns every operation as an
 * RxJava type that does nothing until subscribed, so each subscription runs the database work
 * again. Writes bind Face fields into reusable statements built once in the constructor. Reads
 * acquire a pooled query for each method call, map each cursor row into a Face, and release the
 * query only when the callable is garbage collected. The versions list crosses the database as
 * text through one StringListConverter used in both directions. deleteAll and updateLastUsedTime
 * pass their work to separate callable classes that use this object's public fields directly.
 */
package video.reface.apz.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import video.reface.apz.util.StringListConverter;

public final class FaceDao_Impl implements FaceDao {
    /**
     * Database that every statement and transaction here runs against; it is public so the
     * callable classes in this package can open transactions on it.
     */
    public final RoomDatabase __db;
    /**
     * Writes one Face per insert call, using the query and bind order defined in the constructor.
     */
    public final EntityInsertionAdapter<Face> __insertionAdapterOfFace;
    /**
     * One converter serves both directions, listToJson when binding and jsonToList when reading,
     * so a list must come back unchanged through the pair.
     */
    public final StringListConverter __stringListConverter = new StringListConverter();
    /**
     * Each shared statement hands out a single compiled statement on acquire and takes it back on
     * release; the callers here release it in a finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDelete;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfUpdateLastUsedTime;

    public FaceDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfFace = new EntityInsertionAdapter<Face>(database) {
            public String createQuery() {
                // Placeholders 1 to 7 follow the column list, and bind must fill them in the same
                // order; a row that clashes on a unique or primary key replaces the stored one
                // instead of failing.
                return "INSERT OR REPLACE INTO `Face` (`id`,`versions`,`sourceImageId`,`imageUrl`,`originalImageUrl`,`creationTime`,`lastUsedTime`) VALUES (?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Face face) {
                // Each nullable text field binds NULL when it is absent rather than passing null
                // to bindString.
                if (face.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, face.getId());
                }
                // The versions list goes in as the text produced by the converter's listToJson. A
                // null result binds NULL instead.
                String versionsJson = FaceDao_Impl.this.__stringListConverter.listToJson(face.getVersions());
                if (versionsJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, versionsJson);
                }
                if (face.getSourceImageId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, face.getSourceImageId());
                }
                if (face.getImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, face.getImageUrl());
                }
                if (face.getOriginalImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, face.getOriginalImageUrl());
                }
                // Both times go in as integers in slots 6 and 7, with no null check.
                stmt.bindLong(6, face.getCreationTime());
                stmt.bindLong(7, face.getLastUsedTime());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM face WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            public String createQuery() {
                // Removes every row except one whose id is the text Original, so that row survives
                // deleteAll.
                return "DELETE FROM face WHERE id != \"Original\"";
            }
        };
        this.__preparedStmtOfUpdateLastUsedTime = new SharedSQLiteStatement(database) {
            public String createQuery() {
                // Slot 1 takes the new time and slot 2 the face id, matching updateLastUsedTime's
                // argument order; an id with no row changes nothing.
                return "UPDATE face SET lastUsedTime = ? WHERE id = ?";
            }
        };
    }

    /**
     * Inserts or replaces the face inside one transaction when subscribed; the Completable
     * completes with no value or fails with the insert's exception.
     */
    public Completable save(final Face face) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                FaceDao_Impl.this.__db.beginTransaction();
                try {
                    FaceDao_Impl.this.__insertionAdapterOfFace.insert(face);
                    // endTransaction commits only after this call; if insert throws, this step is
                    // skipped and endTransaction rolls the insert back.
                    FaceDao_Impl.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    FaceDao_Impl.this.__db.endTransaction();
                }
            }
        });
    }

    /**
     * Deletes the row with this id; a null id binds NULL, and because id = NULL is never true in
     * SQL, nothing is deleted.
     */
    public Completable delete(final String faceId) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                SupportSQLiteStatement stmt = FaceDao_Impl.this.__preparedStmtOfDelete.acquire();
                String id = faceId;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                // Binding happens before the transaction opens; the delete commits only if
                // executeUpdateDelete returns without throwing.
                FaceDao_Impl.this.__db.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    FaceDao_Impl.this.__db.setTransactionSuccessful();
                } finally {
                    FaceDao_Impl.this.__db.endTransaction();
                    // Give the shared statement back for reuse, on success and on failure
                    FaceDao_Impl.this.__preparedStmtOfDelete.release(stmt);
                }
                return null;
            }
        });
    }

    public Maybe<Face> load(String faceId) {
        // Takes a pooled query with room for one argument; the bound id stays on it for every
        // subscription of the returned Maybe.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM face WHERE id = ?", 1);
        statement.bindString(1, faceId);
        Callable<Face> callable = new Callable<Face>() {
            // statement.release() runs from finalize, when the garbage collector reclaims this
            // callable, not at the end of call().
            public void finalize() {
                statement.release();
            }

            public Face call() throws Exception {
                // Runs the query directly on the database, without copying the cursor and without
                // a cancellation signal.
                Cursor cursor = DBUtil.query(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    // Looks up each column by name, so a missing column throws instead of reading
                    // the wrong slot; the indexes are resolved once, before any row is read.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int versionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versions");
                    int sourceImageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceImageId");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int originalImageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalImageUrl");
                    int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creationTime");
                    int lastUsedTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedTime");
                    Face face = null;
                    // Only the first row is read; with no row, face stays null, and
                    // Maybe.fromCallable then completes empty instead of emitting a value.
                    if (cursor.moveToFirst()) {
                        face = new Face(cursor.getString(idIndex), FaceDao_Impl.this.__stringListConverter.jsonToList(cursor.getString(versionsIndex)), cursor.getString(sourceImageIdIndex), cursor.getString(imageUrlIndex), cursor.getString(originalImageUrlIndex), cursor.getLong(creationTimeIndex), cursor.getLong(lastUsedTimeIndex));
                    }
                    return face;
                } finally {
                    cursor.close();
                }
            }
        };
        return Maybe.fromCallable(callable);
    }

    /**
     * Reads every face once per subscription, newest creation first.
     */
    public Single<List<Face>> loadAll() {
        // With descending order, creation times 5, 9 and 7 come back as 9, 7, 5; the query takes
        // no arguments, so it is acquired with a count of 0.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM face ORDER BY creationTime DESC", 0);
        Callable<List<Face>> callable = new Callable<List<Face>>() {
            public void finalize() {
                statement.release();
            }

            public List<Face> call() throws Exception {
                Cursor cursor = DBUtil.query(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int versionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versions");
                    int sourceImageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceImageId");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int originalImageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalImageUrl");
                    int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creationTime");
                    int lastUsedTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedTime");
                    // The list is sized from the row count up front; moveToNext from the start
                    // position visits every row, and an empty table yields an empty list.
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
        // call never returns null, so every successful run emits a list, which is empty when the
        // table is.
        return RxRoom.createSingle(callable);
    }

    /**
     * Uses the same mapping as loadAll, but orders by lastUsedTime with the most recent first and
     * keeps the result live.
     */
    public Observable<List<Face>> watchAllByLastUsedTime() {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM face ORDER BY lastUsedTime DESC", 0);
        Callable<List<Face>> callable = new Callable<List<Face>>() {
            public void finalize() {
                statement.release();
            }

            public List<Face> call() throws Exception {
                Cursor cursor = DBUtil.query(FaceDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int versionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versions");
                    int sourceImageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceImageId");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
                    int originalImageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalImageUrl");
                    int creationTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creationTime");
                    int lastUsedTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedTime");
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
        // Room re-runs the callable and emits a fresh list whenever the face table is reported
        // changed; false means the query is not wrapped in a transaction.
        return RxRoom.createObservable(this.__db, false, new String[]{"face"}, callable);
    }

    public Completable deleteAll() {
        // The delete runs in FaceDeleteAllCallable when the Completable is subscribed; nothing
        // happens at call time.
        return Completable.fromCallable(new FaceDeleteAllCallable(this));
    }

    public Completable updateLastUsedTime(long time, String faceId) {
        // time and faceId are captured now, and FaceUpdateLastUsedTimeCallable binds them on each
        // subscription.
        return Completable.fromCallable(new FaceUpdateLastUsedTimeCallable(this, time, faceId));
    }

}
