package video.reface.apz.data;

import android.content.Context;

import d0.w.e;
import d0.w.g;
import d0.w.h;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile FaceDao _faceDao;
    public volatile GifDao _gifDao;
    public volatile StarDao _starDao;

    @Override
    public d0.y.a.c createOpenHelper(d0.w.a configuration) {
        // The identity hash written into room_master_table must equal the first hash argument
        // below. The columns checked in onValidateSchema must match these CREATE TABLE statements
        // exactly. A change to one without the others makes opening or validation fail.
        h openHelper = new h(configuration, new h.a(8) {
            @Override
            public void createAllTables(d0.y.a.b db) {
                ((d0.y.a.f.a) db).a.execSQL("CREATE TABLE IF NOT EXISTS `Face` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `originalImageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                d0.y.a.f.a framework = (d0.y.a.f.a) db;
                // IF NOT EXISTS lets this run again on a database that already holds the tables.
                framework.a.execSQL("CREATE TABLE IF NOT EXISTS `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, `author` TEXT, PRIMARY KEY(`id`))");
                framework.a.execSQL("CREATE TABLE IF NOT EXISTS `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                framework.a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single identity row.
                framework.a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ba57fdf2ac60013936f16d1af6b6ff9')");
            }

            @Override
            public void dropAllTables(d0.y.a.b db) {
                d0.y.a.f.a framework = (d0.y.a.f.a) db;
                framework.a.execSQL("DROP TABLE IF EXISTS `Face`");
                framework.a.execSQL("DROP TABLE IF EXISTS `Gif`");
                framework.a.execSQL("DROP TABLE IF EXISTS `Star`");
                // The callbacks themselves are not called here. A null entry throws a
                // NullPointerException.
                List<g.b> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // registered callbacks must be non-null
                        if (AppDatabase_Impl.this.mCallbacks.get(i) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void onCreate(d0.y.a.b db) {
                List<g.b> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // registered callbacks must be non-null
                        if (AppDatabase_Impl.this.mCallbacks.get(i) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void onOpen(d0.y.a.b db) {
                // mDatabase is set before the invalidation tracker starts and before any callback
                // runs, so both see the open database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<g.b> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    // Callbacks run in list order, and a null entry throws a NullPointerException.
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).a(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(d0.y.a.b db) {
                d0.w.p.b.a(db);
            }

            @Override
            public h.b onValidateSchema(d0.y.a.b db) {
                // Tables are checked in the order Face, Gif, Star, and the first mismatch is
                // returned. The message holds both the expected and the found definitions.
                HashMap<String, d0.w.p.c.a> faceColumns = new HashMap<>(7);
                // The fourth argument is the column's position in the primary key, where 0 means
                // not part of it.
                faceColumns.put("id", new d0.w.p.c.a("id", "TEXT", true, 1, null, 1));
                faceColumns.put("versions", new d0.w.p.c.a("versions", "TEXT", true, 0, null, 1));
                faceColumns.put("sourceImageId", new d0.w.p.c.a("sourceImageId", "TEXT", true, 0, null, 1));
                faceColumns.put("imageUrl", new d0.w.p.c.a("imageUrl", "TEXT", true, 0, null, 1));
                faceColumns.put("originalImageUrl", new d0.w.p.c.a("originalImageUrl", "TEXT", true, 0, null, 1));
                faceColumns.put("creationTime", new d0.w.p.c.a("creationTime", "INTEGER", true, 0, null, 1));
                faceColumns.put("lastUsedTime", new d0.w.p.c.a("lastUsedTime", "INTEGER", true, 0, null, 1));
                HashSet<d0.w.p.c.b> faceForeignKeys = new HashSet<>(0);
                HashSet<d0.w.p.c.d> faceIndices = new HashSet<>(0);
                d0.w.p.c faceExpected = new d0.w.p.c("Face", faceColumns, faceForeignKeys, faceIndices);
                d0.w.p.c faceFound = d0.w.p.c.a(db, "Face");
                if (!faceExpected.equals(faceFound)) {
                    return new h.b(false, "Face(video.reface.app.data.Face).\n Expected:\n" + faceExpected + "\n Found:\n" + faceFound);
                }
                HashMap<String, d0.w.p.c.a> gifColumns = new HashMap<>(8);
                gifColumns.put("id", new d0.w.p.c.a("id", "INTEGER", true, 1, null, 1));
                gifColumns.put("video_id", new d0.w.p.c.a("video_id", "TEXT", true, 0, null, 1));
                gifColumns.put("path", new d0.w.p.c.a("path", "TEXT", true, 0, null, 1));
                gifColumns.put("webp_path", new d0.w.p.c.a("webp_path", "TEXT", true, 0, null, 1));
                gifColumns.put("width", new d0.w.p.c.a("width", "INTEGER", true, 0, null, 1));
                gifColumns.put("height", new d0.w.p.c.a("height", "INTEGER", true, 0, null, 1));
                gifColumns.put("persons", new d0.w.p.c.a("persons", "TEXT", true, 0, null, 1));
                // author is the only nullable column, matching the CREATE TABLE for Gif.
                gifColumns.put("author", new d0.w.p.c.a("author", "TEXT", false, 0, null, 1));
                HashSet<d0.w.p.c.b> gifForeignKeys = new HashSet<>(0);
                HashSet<d0.w.p.c.d> gifIndices = new HashSet<>(0);
                d0.w.p.c gifExpected = new d0.w.p.c("Gif", gifColumns, gifForeignKeys, gifIndices);
                d0.w.p.c gifFound = d0.w.p.c.a(db, "Gif");
                if (!gifExpected.equals(gifFound)) {
                    return new h.b(false, "Gif(video.reface.app.data.Gif).\n Expected:\n" + gifExpected + "\n Found:\n" + gifFound);
                }
                HashMap<String, d0.w.p.c.a> starColumns = new HashMap<>(2);
                starColumns.put("id", new d0.w.p.c.a("id", "INTEGER", true, 1, null, 1));
                starColumns.put("time", new d0.w.p.c.a("time", "INTEGER", true, 0, null, 1));
                HashSet<d0.w.p.c.b> starForeignKeys = new HashSet<>(0);
                HashSet<d0.w.p.c.d> starIndices = new HashSet<>(0);
                d0.w.p.c starExpected = new d0.w.p.c("Star", starColumns, starForeignKeys, starIndices);
                d0.w.p.c starFound = d0.w.p.c.a(db, "Star");
                if (!starExpected.equals(starFound)) {
                    return new h.b(false, "Star(video.reface.app.data.Star).\n Expected:\n" + starExpected + "\n Found:\n" + starFound);
                }
                return new h.b(true, null);
            }

            @Override
            public void onPostMigrate(d0.y.a.b db) {
            }
        }, "5ba57fdf2ac60013936f16d1af6b6ff9", "0b92c6f320b90ddc28c97984fd16c92b");
        Context context = configuration.b;
        String name = configuration.c;
        // A null context throws before any open helper is built.
        if (context != null) {
            return configuration.a.a(new d0.y.a.c.b(context, name, openHelper, false));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public e createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Writes to these three tables are tracked. There are no shadow tables or views.
        return new e(this, shadowTables, viewTables, "Face", "Gif", "Star");
    }

    @Override
    public FaceDao faceDao() {
        FaceDao faceDao;
        // The field is volatile, so the read without the lock sees only a fully built DAO. Under
        // the lock the null check runs again, so concurrent first calls still create just one
        // instance.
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
        // Same lazy pattern as faceDao.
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
        // Same lazy pattern as faceDao.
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
