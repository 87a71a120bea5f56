package video.reface.apz.reface

import android.util.Log
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import video.reface.apz.data.Gif
import video.reface.apz.tenor.TenorApi
import video.reface.apz.tenor.TrendingGifs
import video.reface.apz.tenor.TrendingTerms
import video.reface.apz.util.HttpException

/**
 * The app's calls to its API and to Tenor. Each one runs on the io scheduler and its errors go
 * through api.mapRefaceErrors. Calls made for this install send validAuth's headers.
 */
class Reface(
    val api: RefaceApi,
    val tenorApi: TenorApi,
    private val instanceId: String,
    private val safetyNet: SafetyNetRx,
) {

    /**
     * The headers that identify this install: each subscription attests the device with SafetyNet
     * (the instance id is the nonce), registers the install with the JWS, then sends the registered
     * id. A refused attestation fails with SafetyNetNegativeException.
     */
    val validAuth: Single<Headers> = api.mapRefaceErrors(
        Single.create(AttestSubscriber(safetyNet, instanceId.toByteArray()))
            .observeOn(Schedulers.io())
            .flatMap { api.http.post("${api.base1}/registerinstance", headersOf(INSTANCE_HEADER, instanceId), api.gson.toJson(mapOf("jws" to it))) }
            .map(RegisterInstanceParser(api))
            .map { headersOf(INSTANCE_HEADER, it.instance_id) }
    )

    /**
     * Retries network failures and server errors up to 3 times, waiting 1, 2 then 3 s; any other
     * error (a 4xx, a RefaceException but Reface500Exception) passes at once.
     */
    fun <T> defaultRetry(single: Single<T>, tag: String): Single<T> =
        single.retryWhen { errors ->
            errors.zipWith(Flowable.range(1, RETRIES + 1), BiFunction<Throwable, Int, Pair<Throwable, Int>> { e, n -> e to n })
                .flatMap { (e, n) ->
                    if (n <= RETRIES && (e is IOException || e is Reface500Exception || (e is HttpException && e.code >= 500))) {
                        Log.w(TAG, "$tag: retry $n after $e")
                        Flowable.timer(n.toLong(), TimeUnit.SECONDS)
                    } else {
                        Flowable.error(e)
                    }
                }
        }

    fun requestAccountStatus(auth: Headers): Single<AccountStatus> =
        call(api.http.get("${api.base1}/accountstatus", auth).map(AccountStatusParser(api)))

    /**
     * Uploads the image to a signed url, then asks for its faces. No face, a poor photo or too
     * many faces fail with the 412 exceptions.
     */
    fun addImage(image: File): Single<ImageInfo> {
        val extension = image.extension.ifEmpty { "jpg" }
        val type = if (extension == "jpg") "image/jpeg" else "image/$extension"
        return call(
            upload(extension, image.asRequestBody(type.toMediaType()))
                .flatMap { post("addimage", mapOf("image_url" to it)) }
                .map(AddImageParser(api))
                .map(AddImageInfoExtractor)
        )
    }

    fun addVideo(mp4: ByteArray): Single<VideoInfo> =
        call(
            upload("mp4", mp4.toRequestBody("video/mp4".toMediaType()))
                .flatMap { post("addvideo", mapOf("video_url" to it)) }
                .map(AddVideoParser(api))
                .map(AddVideoInfoExtractor)
        )

    /**
     * The server fetches the Tenor video itself.
     */
    fun uploadTenorGif(url: String): Single<VideoInfo> =
        call(post("addtenorvideo", mapOf("url" to url)).map(AddTenorVideoParser(api)).map(AddTenorVideoInfoExtractor))

    /**
     * faceIdsToPersonIds maps each person of the video to the face ids swapped in. With
     * asyncSwapAbTestEnabled the answer comes at once as Processing; otherwise once the swap is
     * done. A non-empty adToken (a watched ad) pays for a swap past the free ones.
     */
    fun swapVideo(
        videoId: String,
        faceIdsToPersonIds: Map<String, Array<String>>,
        watermark: Boolean,
        asyncSwapAbTestEnabled: Boolean,
        adToken: String
    ): Single<SwapResult> {
        val body = mapOf(
            "video_id" to videoId, "facemapping" to faceIdsToPersonIds, "watermark" to watermark,
            "async" to asyncSwapAbTestEnabled, "ad_token" to adToken
        )
        return call(post("swapvideo", body).map(SwapVideoParser(api)).map(SwapVideoResultMapper))
    }

    fun checkStatus(swapId: String): Single<SwapResult> =
        call(
            validAuth.flatMap { api.http.get("${api.base1}/checkstatus?swap_id=${encode(swapId)}", it) }
                .map(CheckStatusParser(api))
                .map(CheckStatusResultMapper)
        )

    /**
     * The ad token travels as the request's response_identifier.
     */
    fun promo(faceId: String, promoId: Long, watermark: Boolean, adToken: String): Single<PromoResult> =
        call(post("promo", PromoRequest(faceId, promoId, watermark, api.promoTargetFaceVersion, adToken)).map(PromoParser(api)))

    fun index(): Single<List<HomeModule<*>>> =
        call(api.http.get("${api.base1}/index").map(HomeIndexParser(api)))

    /**
     * Pages count from 1; the index already holds page 1. A page past page_count is empty.
     */
    fun indexCategoryPage(id: Long, page: Int): Single<List<Gif>> =
        call(
            api.http.get("${api.base1}/index/category/$id?page=$page")
                .map(IndexCategoryPageParser(api))
                .map(IndexCategoryPageGifsMapper)
        )

    /**
     * pos is the previous page's next ("" for the first page).
     */
    fun tenorGifsByTag(tag: String, pos: String): Single<TrendingGifs> =
        call(tenorApi.search(tag, pos).map(TenorGifsByTagParser(api)))

    fun tenorTrendingGifs(pos: String): Single<TrendingGifs> =
        call(tenorApi.trending(pos).map(TenorGifsByTagParser(api)))

    fun tenorSuggestion(query: String): Single<TrendingTerms> =
        call(tenorApi.suggestions(query).map(tenorApi.ParseTrendingTerms()))

    /**
     * PUTs the body to a signed url and emits the url it is stored at (the signed one, without
     * its query).
     */
    private fun upload(extension: String, body: RequestBody): Single<String> =
        api.getSignedUrl(extension).flatMap { signed ->
            api.http.send(Request.Builder().url(signed).put(body).build())
                .map { it.close(); signed.substringBefore('?') }
        }

    private fun post(path: String, body: Any): Single<String> =
        validAuth.flatMap { api.http.post("${api.base1}/$path", it, api.gson.toJson(body)) }

    private fun <T> call(single: Single<T>): Single<T> = api.mapRefaceErrors(single.subscribeOn(Schedulers.io()))

    private fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")

    companion object {
        const val INSTANCE_HEADER = "X-Instance-Id"
        private const val RETRIES = 3
        private val TAG = Reface::class.java.simpleName
    }
}
