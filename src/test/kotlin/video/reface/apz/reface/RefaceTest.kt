/*
 * Runs Reface and its RefaceApi end to end against a ReplacementServer that is started anew for
 * each test, with two free swaps and one-second renders. The tests draw JPEG photos in memory and
 * add them as faces, read the home index and its category pages, page through Tenor results, and
 * start and poll swaps. Each result is read by blocking on its Single. The free-swap test also
 * checks that swaps are counted per instance id, so a second Reface with another id may still
 * swap.
 */
package video.reface.apz.reface

import android.os.Parcel
import io.reactivex.Single
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.ReplacementServer
import video.reface.apz.awaitValue
import video.reface.apz.data.Gif
import video.reface.apz.settledTest
import video.reface.apz.tenor.TenorApi
import video.reface.apz.util.RxHttp

/**
 * Reface against the replacement server of stubs/server, on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class RefaceTest {
    private lateinit var server: ReplacementServer
    private lateinit var reface: Reface

    @Before
    fun start() {
        // The server is started before Reface is built. safetyNet is a property initialised with
        // the test instance, so it is already set here although it is declared below.
        server = ReplacementServer.start(freeSwaps = 2, renderSeconds = 1)
        reface = Reface(RefaceApi("v2", "v2", "v2"), TenorApi(), "instance-1", safetyNet)
    }

    @After
    fun stop() = server.stop()

    private val safetyNet = SafetyNetRx(RuntimeEnvironment.getApplication(), "")

    private fun <T> Single<T>.get(): T = awaitValue()

    /**
     * Reads the whole response into memory, and use closes the stream afterwards.
     */
    private fun download(url: String) = RxHttp().getInputStream(url).get().use { it.readBytes() }

    /** A JPEG of a blue square with skin-toned discs (x, y, radius). */
    private fun photo(size: Int, vararg discs: Triple<Int, Int, Int>): File {
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until size) for (x in 0 until size) {
            // A pixel is skin when its squared distance to a disc centre is at most r²; for
            // example, the disc (100, 100, 50) and the pixel (130, 140) give 900 + 1600 = 2500 ≤
            // 2500, so that pixel is skin.
            val skin = discs.any { (cx, cy, r) -> (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r }
            img.setRGB(x, y, if (skin) 0xE0AC8C else 0x2E5090)
        }
        return File.createTempFile("photo", ".jpg").also { ImageIO.write(img, "jpg", it) }
    }

    /**
     * A 200-pixel photo with one centred disc of radius 50 must yield exactly one face, since
     * single() throws otherwise.
     */
    private fun addFace(): String = reface.addImage(photo(200, Triple(100, 100, 50))).get().faces.values.single().id

    private fun firstGif(): Gif = reface.index().get().filterIsInstance<HomeModuleCategory>().first().content!!.gifs.first()

    private fun swap(gif: Gif, faceId: String, adToken: String = "") =
        reface.swapVideo(gif.video_id, mapOf(gif.persons.first().person_id to arrayOf(faceId)), false, true, adToken)

    @Test
    fun homeIndexHoldsPromoAndCategoriesWhosePagesFollow() {
        val modules = reface.index().get()
        val promo = modules.filterIsInstance<HomeModulePromo>().single().content!!
        assertTrue(promo.banner_url.startsWith(server.url))
        val category = modules.filterIsInstance<HomeModuleCategory>().first()
        val content = category.content!!
        assertEquals(3, content.page_count)
        // Pages 2 to page_count are fetched one at a time; with page_count 3 that is pages 2 and
        // 3, and page 4 (page_count + 1) must then come back empty.
        val pages = (2..content.page_count).map { reface.indexCategoryPage(category.id, it).get() }
        val all = content.gifs + pages.flatten()
        // Ten distinct ids across the first page and the fetched pages show that no page repeats
        // another's GIFs.
        assertEquals(10, all.map { it.id }.distinct().size)
        assertTrue(reface.indexCategoryPage(category.id, content.page_count + 1).get().isEmpty())
        // In an MP4 file, bytes 4 to 7 hold the "ftyp" box type, so this checks that the GIF's
        // path serves MP4 data.
        assertEquals("ftyp", String(download(all.last().path), 4, 4))
        val tagged = reface.api.tagVideos(reface.api.tagsList().get().first()).get()
        // The tagged videos must be a non-empty subset of the category's GIFs.
        assertTrue(tagged.isNotEmpty() && tagged.all { it in all })
    }

    @Test
    fun homeIndexLeavesOutModulesOfAnUnknownType() {
        val json = """[{"type":"banner","id":1,"content":{}},{"type":"category","id":11,"content":{"id":11,"title":"Trending","page_count":1,"gifs":[]}}]"""
        // HomeIndexParser drops the "banner" module, and only the category with id 11 remains.
        assertEquals(listOf(11L), HomeIndexParser(reface.api).apply(json).map { it.id })
    }

    @Test
    fun tenorPagesEndWithNextZeroAndEveryGifParcels() {
        var page = reface.tenorTrendingGifs("").get()
        val results = page.results.toMutableList()
        // The loop stops at the page whose next is the string "0"; twelve distinct ids are
        // expected across all the pages.
        while (page.next != "0") {
            page = reface.tenorTrendingGifs(page.next).get()
            results += page.results
        }
        assertEquals(12, results.map { it.id }.distinct().size)
        val parcel = Parcel.obtain()
        // Writing each result into a Parcel fails the test if any field can't be parcelled; the
        // parcel is never read back.
        results.forEach { it.writeToParcel(parcel, 0) }
        assertEquals(listOf("happy cat"), reface.tenorGifsByTag("cat", "").get().results.map { it.title })
        assertTrue("happy birthday" in reface.tenorSuggestion("happy").get().results)
    }

    @Test
    fun addImageFindsOneFaceOrFailsWith412() {
        val info = reface.addImage(photo(200, Triple(100, 90, 50))).get()
        val (topLeft, bottomRight) = info.faces.values.single().bbox
        // The disc at (100, 90) with radius 50 spans x 50 to 150 and y 40 to 140, and each
        // asserted corner allows 10 pixels either way.
        assertTrue(topLeft[0] in 40..60 && topLeft[1] in 30..50 && bottomRight[0] in 140..160)
        assertEquals(200, info.width)
        // A photo with no disc gives NoFaceException, two discs give TooManyFacesException, and a
        // 40-pixel photo gives BadPhotoQualityException, which match the 412 inner codes mapped in
        // RefaceApiErrorsTest.
        reface.addImage(photo(200)).settledTest().assertError(NoFaceException::class.java)
        reface.addImage(photo(200, Triple(50, 50, 30), Triple(150, 150, 30))).settledTest()
            .assertError(TooManyFacesException::class.java)
        reface.addImage(photo(40, Triple(20, 20, 15))).settledTest().assertError(BadPhotoQualityException::class.java)
    }

    @Test
    fun swapIsPolledUntilReadyAndItsMp4Downloads() {
        val gif = firstGif()
        val processing = swap(gif, addFace()).get() as SwapResult.Processing
        // timeToWait matches the renderSeconds = 1 that the server was started with.
        assertEquals(1, processing.timeToWait)
        var status: SwapResult = processing
        // Up to 20 polls 300 ms apart, about 6 s in all; polling stops once the status is no
        // longer Processing.
        repeat(20) {
            if (status is SwapResult.Processing) {
                Thread.sleep(300)
                status = reface.checkStatus(processing.swapId).get()
            }
        }
        val mp4 = download((status as SwapResult.Ready).path)
        assertEquals("ftyp", String(mp4, 4, 4))
        // The rendered MP4 is byte for byte the GIF's own video.
        assertArrayEquals(download(gif.path), mp4)
        // A face id the server doesn't know is mapped to AddNewFaceException.
        reface.swapVideo(gif.video_id, mapOf("p" to arrayOf("unknown-face")), false, true, "").settledTest()
            .assertError(AddNewFaceException::class.java)
    }

    @Test
    fun freeSwapsRunOutPerInstance() {
        val gif = firstGif()
        val face = addFace()
        val auth = reface.validAuth.get()
        assertTrue(reface.requestAccountStatus(auth).get().allow_swap)
        // Two swaps use up the freeSwaps = 2 of this instance.
        repeat(2) { swap(gif, face).get() }
        val status = reface.requestAccountStatus(auth).get()
        assertFalse(status.allow_swap)
        assertTrue(status.swap_limits.recovery_time.next_recovery > 0)
        // The third swap without an ad token fails with the limit, and its full recovery is no
        // sooner than its next one.
        swap(gif, face).settledTest().assertError { it is FreeSwapsLimitException && !it.isBro && it.fullRecovery >= it.nextRecovery }
        // A non-empty ad token lets the swap go ahead past the limit.
        assertTrue(swap(gif, face, adToken = "ad-1").get() is SwapResult.Processing)
        // A Reface that shares the same APIs but has another instance id is still allowed to swap.
        val other = Reface(reface.api, reface.tenorApi, "instance-2", safetyNet)
        assertTrue(other.requestAccountStatus(other.validAuth.get()).get().allow_swap)
    }
}
