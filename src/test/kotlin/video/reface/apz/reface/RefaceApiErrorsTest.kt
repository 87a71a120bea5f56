/*
 * Checks how RefaceApi.mapRefaceErrors turns an HttpException's status code and body into the
 * app's typed exceptions, both when called on the exception and when applied to a failed Single. A
 * helper builds an HttpException from a code and a body and maps it. The tests cover the fixed
 * code table, the inner error code in a 412 body, the limit fields in a 460 body, and 400 bodies
 * whose text starts with another code.
 */
package video.reface.apz.reface

import io.reactivex.Single
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import video.reface.apz.util.HttpException

class RefaceApiErrorsTest {
    /**
     * The tests only call its mapping methods on in-memory exceptions, so the three constructor
     * strings matter only for building it.
     */
    private val api = RefaceApi("v1", "v1", "v1")

    /**
     * The body defaults to empty text, so the table entries below are mapped on their code alone.
     */
    private fun map(code: Int, body: String = "") = api.mapRefaceErrors(HttpException(code, body))

    @Test
    fun eachStatusCodeMapsToItsException() {
        mapOf(
            401 to SwapsQuotaException::class, 403 to SafetyNetNegativeException::class,
            426 to UpdateRequiredException::class, 451 to UnableToDecodeException::class,
            452 to ZeroVideoException::class, 453 to VideoTooShortException::class,
            454 to VideoTooLongException::class, 456 to VideoFileIsTooLargeException::class,
            457 to AddNewFaceException::class, 459 to TooManyPersonsInFrameException::class,
            500 to Reface500Exception::class, 502 to Reface500Exception::class, 503 to Reface500Exception::class,
        ).forEach { (code, type) -> assertEquals("$code", type, map(code)::class) }
        // A body asking for a new face outranks the code: 503 alone gives Reface500Exception, but
        // 503 with this text gives AddNewFaceException.
        assertTrue(map(503, "please add a new face") is AddNewFaceException)
        val unknown = HttpException(404, "not found")
        // A code outside the table comes back as the very same instance, not wrapped or copied.
        assertSame(unknown, api.mapRefaceErrors(unknown))
    }

    @Test
    fun code412ReadsTheErrorCode() {
        assertTrue(map(412, """{"error":{"code":0}}""") is NoFaceException)
        assertTrue(map(412, """{"error":{"code":1}}""") is BadPhotoQualityException)
        assertTrue(map(412, """{"error":{"code":2}}""") is TooManyFacesException)
        // An inner code outside 0 to 2, here 7, falls back to NoFaceException, as code 0 does.
        assertTrue(map(412, """{"error":{"code":7}}""") is NoFaceException)
    }

    @Test
    fun code460CarriesTheLimits() {
        // The JSON fields is_bro, next_recovery and full_recovery land on isBro, nextRecovery and
        // fullRecovery, the last two as Long.
        val e = map(460, """{"is_bro":true,"next_recovery":60,"full_recovery":3600}""") as FreeSwapsLimitException
        assertEquals(listOf(true, 60L, 3600L), listOf(e.isBro, e.nextRecovery, e.fullRecovery))
    }

    @Test
    fun code400WithAnInnerCodeIsMappedAgain() {
        // A 400 body that starts with "459:", even inside quotes, is mapped as a 459 would be;
        // "460:" carries the JSON after the colon into the limit exception, so full_recovery 9
        // comes out as 9L.
        assertTrue(map(400, "\"459: too many persons\"") is TooManyPersonsInFrameException)
        val e = map(400, """460: {"is_bro":false,"next_recovery":5,"full_recovery":9}""")
        assertEquals(9L, (e as FreeSwapsLimitException).fullRecovery)
        // With no leading code the 400 stays an HttpException.
        assertTrue(map(400, "bad request") is HttpException)
    }

    @Test
    fun singleErrorsAreMappedAndOthersPass() {
        // The Single overload maps an HttpException error in the stream, while other errors such
        // as this IOException pass through as the same instance.
        api.mapRefaceErrors(Single.error<Int>(HttpException(426, ""))).test().assertError(UpdateRequiredException::class.java)
        val io = IOException("offline")
        api.mapRefaceErrors(Single.error<Int>(io)).test().assertError(io)
    }
}
