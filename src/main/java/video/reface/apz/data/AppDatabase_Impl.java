/*
 * Implements the Room database for AppDatabase over three tables: Face, Gif and Star.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, checks and opens the
 * schema, and passes it as the callback to the configured SQLite open-helper factory. When the
 * database opens, the delegate stores the database handle and starts the invalidation tracker.
 * That tracker watches the same three tables. Each DAO getter builds its implementation lazily and
 * keeps it in a volatile field, and clearAllTables empties all three tables in one transaction,
 * off the main thread.
 */
package video.reface.apz.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts as null and is assigned at most once, while holding the lock on this
     * instance. Because the field is volatile, the getters' unlocked fast path sees a fully built
     * object.
     */
    public volatile FaceDao _faceDao;
    public volatile GifDao _gifDao;
    public volatile StarDao _starDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 8 given to the delegate is the schema version. RoomOpenHelper compares it with the
        // stored version to decide whether to create the tables, migrate them, or drop and
        // recreate them.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Each column's type and NOT NULL flag must match onValidateSchema exactly. If
                // they differ, opening the database fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Face` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `originalImageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, `author` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table holds one row under the fixed id used in the INSERT. The row
                // stores the identity hash that RoomOpenHelper compares with the first hash passed
                // to its constructor.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ba57fdf2ac60013936f16d1af6b6ff9')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the three entity tables are dropped. room_master_table stays, because
                // createAllTables overwrites its row with INSERT OR REPLACE.
                db.execSQL("DROP TABLE IF EXISTS `Face`");
                db.execSQL("DROP TABLE IF EXISTS `Gif`");
                db.execSQL("DROP TABLE IF EXISTS `Star`");
                // Each callback hears of the destructive migration. A null entry throws a
                // NullPointerException.
                List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // The list size is read once before the loop, so callbacks added during the loop
                // are not called. Each entry is fetched again through the field on every pass.
                List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle and the invalidation tracker are set up before any onOpen callback
                // runs. A callback that touches the database therefore finds both already in
                // place.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops any FTS sync triggers before migration steps run. None of the three tables
                // here is registered as an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each expected column gives the name, the type, the notNull flag, the primary-key
                // position (1 for id, 0 otherwise), no default value and the constant 1.
                // TableInfo.read returns the table's actual layout from the database, and equals
                // compares it with this expected one.
                HashMap<String, TableInfo.Column> faceColumns = new HashMap<>(7);
                faceColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                faceColumns.put("versions", new TableInfo.Column("versions", "TEXT", true, 0, null, 1));
                faceColumns.put("sourceImageId", new TableInfo.Column("sourceImageId", "TEXT", true, 0, null, 1));
                faceColumns.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
                faceColumns.put("originalImageUrl", new TableInfo.Column("originalImageUrl", "TEXT", true, 0, null, 1));
                faceColumns.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, 1));
                faceColumns.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> faceForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> faceIndices = new HashSet<>(0);
                TableInfo faceExpected = new TableInfo("Face", faceColumns, faceForeignKeys, faceIndices);
                TableInfo faceFound = TableInfo.read(db, "Face");
                // Tables are checked in the order Face, Gif, Star, and the first mismatch ends
                // validation. The failure message shows both the expected and the found layout,
                // which helps to spot which column drifted.
                if (!faceExpected.equals(faceFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "Face(video.reface.app.data.Face).\n Expected:\n" + faceExpected + "\n Found:\n" + faceFound);
                }
                HashMap<String, TableInfo.Column> gifColumns = new HashMap<>(8);
                gifColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                gifColumns.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0, null, 1));
                gifColumns.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                gifColumns.put("webp_path", new TableInfo.Column("webp_path", "TEXT", true, 0, null, 1));
                gifColumns.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                gifColumns.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                gifColumns.put("persons", new TableInfo.Column("persons", "TEXT", true, 0, null, 1));
                // author is the only nullable column in all three tables. This matches the plain
                // `author` TEXT, with no NOT NULL, in createAllTables.
                gifColumns.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> gifForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> gifIndices = new HashSet<>(0);
                TableInfo gifExpected = new TableInfo("Gif", gifColumns, gifForeignKeys, gifIndices);
                TableInfo gifFound = TableInfo.read(db, "Gif");
                if (!gifExpected.equals(gifFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "Gif(video.reface.app.data.Gif).\n Expected:\n" + gifExpected + "\n Found:\n" + gifFound);
                }
                HashMap<String, TableInfo.Column> starColumns = new HashMap<>(2);
                starColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                starColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> starForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> starIndices = new HashSet<>(0);
                TableInfo starExpected = new TableInfo("Star", starColumns, starForeignKeys, starIndices);
                TableInfo starFound = TableInfo.read(db, "Star");
                if (!starExpected.equals(starFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "Star(video.reface.app.data.Star).\n Expected:\n" + starExpected + "\n Found:\n" + starFound);
                }
                // Reaching this line means every table matched its expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "5ba57fdf2ac60013936f16d1af6b6ff9", "0b92c6f320b90ddc28c97984fd16c92b");
        Context context = configuration.context;
        String name = configuration.name;
        // A null context throws in build() before any open helper is built.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name).callback(openHelper).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views. Only the three
        // named tables are tracked for change notifications.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "Face", "Gif", "Star");
    }

    @Override
    public void clearAllTables() {
        // Abstract in RoomDatabase: empties the three tables in one transaction.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        // The transaction goes through RoomDatabase rather than through db directly.
        // endTransaction in the finally block rolls back if any DELETE throws, so the three tables
        // are either all emptied or left untouched.
        super.beginTransaction();
        try {
            db.execSQL("DELETE FROM `Face`");
            db.execSQL("DELETE FROM `Gif`");
            db.execSQL("DELETE FROM `Star`");
            // Runs only after all three DELETE statements succeed. Without this call,
            // endTransaction would roll everything back.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public FaceDao faceDao() {
        FaceDao faceDao;
        // This uses double-checked locking. Once the field is set, the fast path returns without
        // taking the lock. The second check inside the lock stops two racing threads from each
        // building a FaceDao_Impl.
        if (this._faceDao != null) {
            return this._faceDao;
        }
        synchronized (this) {
            if (this._faceDao == null) {
                this._faceDao = new FaceDao_Impl(this);
            }
            faceDao = this._faceDao;
        }
        return faceDao;
    }

    @Override
    public GifDao gifDao() {
        GifDao gifDao;
        // Same lazy double-checked creation as faceDao, here for GifDao_Impl. Every caller shares
        // the single instance.
        if (this._gifDao != null) {
            return this._gifDao;
        }
        synchronized (this) {
            if (this._gifDao == null) {
                this._gifDao = new GifDao_Impl(this);
            }
            gifDao = this._gifDao;
        }
        return gifDao;
    }

    @Override
    public StarDao starDao() {
        StarDao starDao;
        // Same lazy double-checked creation as faceDao, here for StarDao_Impl. The getter returns
        // the local copy read under the lock, so it never returns null.
        if (this._starDao != null) {
            return this._starDao;
        }
        synchronized (this) {
            if (this._starDao == null) {
                this._starDao = new StarDao_Impl(this);
            }
            starDao = this._starDao;
        }
        return starDao;
    }
}
