/*
 * Room database with the Gif, Face and Star tables at schema version 8. Its type converters store
 * a gif's persons list and author as JSON text. The companion holds one Migration for each step
 * from version 1 to 8, and Room runs them in order when it opens an older file, so a version 3
 * database goes through 3→4 and on up to 7→8.
 */
package video.reface.apz.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising this version needs a matching new Migration. Room checks the migrated tables against
 * these entities and refuses to open the database if they differ.
 */
@Database(entities = [Gif::class, Face::class, Star::class], version = 8)
@TypeConverters(PersonsTypeConverter::class, AuthorTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gifDao(): GifDao
    abstract fun faceDao(): FaceDao
    abstract fun starDao(): StarDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Adds a Gif table with a single person_id column, and a Star table keyed by gif id with a
         * time column.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `person_id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `Gif_new` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Wraps each old person_id in a one-element JSON list with an empty preview_url,
                // so a row with person_id p becomes a persons list holding just p.
                database.execSQL("INSERT INTO Gif_new (id, video_id, path, webp_path, width, height, persons) SELECT id, video_id, path, webp_path, width, height, '[{person_id:\"' || person_id || '\",preview_url:\"\"}]' as persons FROM Gif");
                // SQLite cannot change a column in place, so the filled copy replaces the old
                // table and takes over its name.
                database.execSQL("DROP TABLE Gif");
                database.execSQL("ALTER TABLE Gif_new RENAME TO Gif");
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `Face` ADD `id2` TEXT NOT NULL DEFAULT ''");
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The rebuilt Face table drops the id2 column added at version 4, and every
                // existing face gets versions set to the list ["v1"].
                database.execSQL("CREATE TABLE IF NOT EXISTS `Face_new` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("INSERT INTO Face_new (id, versions, sourceImageId, imageUrl, creationTime) SELECT id, '[\"v1\"]' as versions, sourceImageId, imageUrl, creationTime FROM Face");
                database.execSQL("DROP TABLE Face");
                database.execSQL("ALTER TABLE Face_new RENAME TO Face");
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing faces start with a lastUsedTime of 0.
                database.execSQL("ALTER TABLE Face ADD `lastUsedTime` INTEGER NOT NULL DEFAULT 0");
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Face ADD `originalImageUrl` TEXT NOT NULL DEFAULT ''");
            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Left nullable, so old rows have no author and read back as null.
                database.execSQL("ALTER TABLE Gif ADD `author` TEXT");
            }
        }

    }
}
