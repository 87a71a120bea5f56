/*
 * Tests the Room database: the DAOs for faces, gifs and stars run against an in-memory database,
 * and the migration from version 7 to 8 runs against a file. open() builds a fresh in-memory
 * database before each test and close() drops it afterwards, so no test sees another's rows.
 * Observables from RxRoom emit on Room's executor, so the watch checks use awaitLast, which polls
 * until the latest emitted value equals the expected one.
 */
package video.reface.apz.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import video.reface.apz.reface.Author
import video.reface.apz.reface.Person

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        // Goes through Room's reflective lookup of the hand-written AppDatabase_Impl
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * Every string field is derived from the id, so two calls with the same arguments give equal
     * faces.
     */
    private fun face(id: String, created: Long, used: Long) =
        Face(id, listOf("v1", "v2"), "src-$id", "img-$id", "orig-$id", created, used)

    /** RxRoom observables emit on Room's executor: wait until the latest item is [expected]. */
    private fun <T> TestObserver<T>.awaitLast(expected: T) {
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 10 ms for up to 5 s; if the value never arrives, the assertEquals below
        // fails and shows the last value, or null if nothing was emitted.
        while (values().lastOrNull() != expected && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertNoErrors()
        assertEquals(expected, values().lastOrNull())
    }

    @Test
    fun facesAreSavedLoadedOrderedAndDeleted() {
        val dao = db.faceDao()
        // Creation times 0..3 and last-used times 30, 20, 10 and 0 give the two orderings opposite
        // results.
        listOf(face("Original", 0, 0), face("a", 1, 30), face("b", 2, 20), face("c", 3, 10))
            .forEach { dao.save(it).blockingAwait() }

        assertEquals(face("a", 1, 30), dao.load("a").blockingGet())
        assertNull(dao.load("missing").blockingGet())
        // Ordered by creation time, newest first: c(3), b(2), a(1), Original(0).
        assertEquals(listOf("c", "b", "a", "Original"), dao.loadAll().blockingGet().map { it.id })

        val watched = dao.watchAllByLastUsedTime().map { faces -> faces.map { it.id } }.test()
        // Ordered by last-used time, newest first: a(30), b(20), c(10), Original(0).
        watched.awaitLast(listOf("a", "b", "c", "Original"))
        // A last-used time of 40 for c puts it ahead of a's 30.
        dao.updateLastUsedTime(40, "c").blockingAwait()
        watched.awaitLast(listOf("c", "a", "b", "Original"))
        dao.delete("a").blockingAwait()
        watched.awaitLast(listOf("c", "b", "Original"))
        dao.deleteAll().blockingAwait()
        // The row with id "Original" survives deleteAll, as the expected list shows.
        watched.awaitLast(listOf("Original"))
        watched.dispose()
        assertEquals(listOf(face("Original", 0, 0)), dao.loadAll().blockingGet())
    }

    @Test
    fun starredGifsAreWatchedAndUnstarred() {
        val first = Gif(1, "v1", "p1", "w1", 10, 20, listOf(Person("p", "u")), null)
        val second = Gif(2, "v2", "p2", "w2", 30, 40, emptyList(), Author("me", null))
        listOf(first, second).forEach { db.gifDao().insertGif(it).blockingAwait() }
        val stars = db.starDao()
        // getLive(1) emits whether gif 1 is starred; watchAll emits the starred gifs.
        val firstStarred = stars.getLive(1).test()
        val all = stars.watchAll().test()
        firstStarred.awaitLast(false)
        all.awaitLast(emptyList())

        stars.insert(Star(1, 100)).blockingAwait()
        stars.insert(Star(2, 200)).blockingAwait()
        firstStarred.awaitLast(true)
        // Star times 200 and 100 put gif 2 first: the newest star comes first.
        all.awaitLast(listOf(second, first))

        // Unstars by gif id, and both watchers update.
        stars.delete(1).blockingAwait()
        firstStarred.awaitLast(false)
        all.awaitLast(listOf(second))
        firstStarred.dispose()
        all.dispose()
    }

    @Test
    fun version7FileMigratesTo8AndValidates() {
        val name = "migrate-7-8.db"
        // Deletes any file left by an earlier run, so the schema below starts from nothing.
        val file = context.getDatabasePath(name).apply { parentFile!!.mkdirs(); delete() }
        // The version 7 schema that MIGRATION_1_2 .. MIGRATION_6_7 leave behind
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `Face` (`id` TEXT NOT NULL, `versions` TEXT NOT NULL, `sourceImageId` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL DEFAULT 0, `originalImageUrl` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `Gif` (`id` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `path` TEXT NOT NULL, `webp_path` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `persons` TEXT NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `Star` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // The insert leaves out lastUsedTime and originalImageUrl, so their column defaults
            // fill them: 0 and ''.
            execSQL("INSERT INTO Face (id, versions, sourceImageId, imageUrl, creationTime) VALUES (?, ?, ?, ?, ?)",
                arrayOf("f", "[\"v1\"]", "s", "i", 5L))
            execSQL("INSERT INTO Gif VALUES (?, ?, ?, ?, ?, ?, ?)", arrayOf(9L, "v", "p", "w", 1L, 2L, "[]"))
            execSQL("INSERT INTO Star VALUES (?, ?)", arrayOf(9L, 50L))
            // Setting the user version to 7 makes Room apply only MIGRATION_7_8 when it opens the
            // file.
            version = 7
            close()
        }

        val migrated = Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(AppDatabase.MIGRATION_7_8).allowMainThreadQueries().build()
        try {
            // Opening runs the migration and onValidateSchema; a mismatch would throw here
            assertEquals(listOf(Face("f", listOf("v1"), "s", "i", "", 5, 0)), migrated.faceDao().loadAll().blockingGet())
            // The starred gif 9 comes back through the star DAO, with its added last field null
            // and its persons empty.
            assertEquals(listOf(Gif(9, "v", "p", "w", 1, 2, emptyList(), null)), migrated.starDao().watchAll().blockingFirst())
            assertEquals(8, migrated.openHelper.readableDatabase.version)
        } finally {
            // Closed in finally so a failed assertion still releases the file.
            migrated.close()
        }
    }
}
