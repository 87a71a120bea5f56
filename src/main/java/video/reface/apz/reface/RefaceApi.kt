/*
 * Builds the swap service client from three parts: URLs on a configurable host, an RxHttp
 * instance, and one Gson that the parser classes read through. Each wrapped request runs its GET
 * on the io scheduler and parses the body with a parser Function. It then passes the Single
 * through mapRefaceErrors, which turns HttpException status codes into typed exceptions.
 */
package video.reface.apz.reface

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import video.reface.apz.data.Gif
import video.reface.apz.util.HttpException
import video.reface.apz.util.RxHttp

class RefaceApi(
    val imageTargetFaceVersion: String,
    val promoTargetFaceVersion: String,
    val swapTargetFaceVersion: String,
) {

    /**
     * The host is the system property reface.api.host when set (e.g. a local replacement server).
     */
    val base = System.getProperty("reface.api.host", "https://api.service.example") + "/api/swap"
    /**
     * Every request URL below extends base1, so the tags request goes to the host followed by
     * /api/swap/v1/tags.
     */
    val base1 = "$base/v1"
    val http = RxHttp()
    /**
     * The parser classes are given this RefaceApi and read through api.gson. The registration
     * sends every read of HomeModule through HomeModuleDeserializer.
     */
    val gson = GsonBuilder()
        .apply {
            registerTypeAdapter(HomeModule::class.java, HomeModuleDeserializer())
        }.create()

    /**
     * Returns the raw response body as the String. Unlike tagsList and tagVideos, this call is not
     * wrapped in mapRefaceErrors, so a failure reaches the caller as an HttpException.
     */
    fun getSignedUrl(extension: String): Single<String> =
        http.get("$base1/getsignedurl?extension=$extension")
            .subscribeOn(Schedulers.io())

    fun tagsList(): Single<List<String>> =
        mapRefaceErrors(http.get("$base1/tags").subscribeOn(Schedulers.io()).map(TagsListParser(this)))

    /**
     * The tag is URL-encoded as UTF-8 so that spaces or ampersands stay inside the query value.
     * The body is parsed into ApiGif items and then mapped to Gif.
     */
    fun tagVideos(tag: String): Single<List<Gif>> =
        mapRefaceErrors(
            http.get("$base1/tagvideos?tag=${URLEncoder.encode(tag, "UTF-8")}")
                .subscribeOn(Schedulers.io())
                .map(TagVideosParser(this))
                .map(TagVideosGifsMapper)
        )

    /**
     * The function is inline and reified so that the TypeToken keeps the full generic type, such
     * as List<ApiGif>, at each call site.
     */
    inline fun <reified T> String.fromJson(): T = gson.fromJson(this, object : TypeToken<T>() {}.type)

    fun mapRefaceErrors(e: HttpException): Exception =
        run {
            var res: Exception = e
            if (e.code == 400) {
                var body = e.body
                // Example: a 400 body "412: {...}" loses its outer quotes and matches three digits
                // followed by a colon. It is then mapped again as code 412, with the body taken
                // from index 5, which is {...}.
                body = body.replace("^\"|\"$".toRegex(), "") //remove quotes
                if (body.matches("^\\d\\d\\d:.*".toRegex())) {
                    res = mapRefaceErrors(
                        HttpException(
                            body.substring(0..2).toInt(),
                            body.substring(5)
                        )
                    )
                }
            } else if (e.code == 401) {
                res = SwapsQuotaException()
            } else if (e.code == 403) {
                res = SafetyNetNegativeException()
            } else if (e.code == 412) {
                val body = e.body
                val error: AddImage412 = gson.fromJson(body, object : TypeToken<AddImage412>() {}.type)
                // An error code other than 0, 1 or 2 falls back to NoFaceException.
                res = when (error.error.code) {
                    0 -> NoFaceException()
                    1 -> BadPhotoQualityException()
                    2 -> TooManyFacesException()
                    else -> NoFaceException()
                }
            } else if (e.code == 426) {
                res = UpdateRequiredException()
            } else if (e.code == 451) {
                res = UnableToDecodeException()
            } else if (e.code == 452) {
                res = ZeroVideoException()
            } else if (e.code == 453) {
                res = VideoTooShortException()
            } else if (e.code == 454) {
                res = VideoTooLongException()
            } else if (e.code == 456) {
                res = VideoFileIsTooLargeException()
            } else if (e.code == 457) {
                res = AddNewFaceException()
            } else if (e.code == 459) {
                res = TooManyPersonsInFrameException()
            } else if (e.code == 460) {
                val body = e.body
                val error: SwapsLimit460 = gson.fromJson(body, object : TypeToken<SwapsLimit460>() {}.type)
                res = FreeSwapsLimitException(
                    error.is_bro,
                    error.next_recovery,
                    error.full_recovery
                )
            } else if (e.code == 503) {
                // The 503 check comes before the 500..599 range, so only this body check can
                // return AddNewFaceException for a 5xx code.
                res = if (e.body.contains("add a new face")) {
                    AddNewFaceException()
                } else {
                    Reface500Exception()
                }
            } else if (e.code in 500..599) {
                res = Reface500Exception()
            }
            // A code with no branch, such as 404, returns the original HttpException unchanged.
            res
        }

    /**
     * Only HttpException errors are translated here. Any other throwable is passed on as it is.
     */
    fun <T> mapRefaceErrors(single: Single<T>): Single<T> =
        single.onErrorResumeNext {
            val e = if (it is HttpException) mapRefaceErrors(it) else it
            Single.error(e)
        }

}
