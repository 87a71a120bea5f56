/*
 * Runs blocking OkHttp calls wrapped in RxJava Singles. get and post build requests and read the
 * body as text, and getInputStream hands back the live body stream. All three go through send,
 * which succeeds only on 2xx codes and turns other codes into HttpException.
 */
package video.reface.apz.util

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.Single
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import video.reface.apz.BuildConfig

/**
 * RxHttp allows to perform HTTP requests returning Singles
 */
class RxHttp {
    /**
     * One shared client: 10 s connect and write timeouts, a 42 s read timeout, and HTTP/1.1 only.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(42, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .protocols(listOf(Protocol.HTTP_1_1))
        .apply {
            // Non-release builds log full bodies through an interceptor whose logger drops every
            // line.
            if (BuildConfig.BUILD_TYPE != "release") {
                addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        // Log output is discarded
                    }
                }).apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
        }
        .build()

    private companion object {
        val JSON_MIMETYPE: MediaType = "application/json".toMediaType()
    }

    /**
     * string() reads and closes the body; a response without one yields an empty string.
     */
    fun get(url: String, headers: Headers? = null): Single<String> {
        return send(with(Request.Builder()) {
            url(url)
            if (headers != null) {
                headers(headers)
            }
            build()
        }).map { it.body?.string() ?: "" }
    }

    fun post(url: String, headers: Headers?, json: String): Single<String> {
        return send(with(Request.Builder()) {
            url(url)
            post(json.toRequestBody(JSON_MIMETYPE))
            if (headers != null) {
                headers(headers)
            }
            build()
        }).map { it.body?.string() ?: "" }
    }

    /**
     * The stream reads the body as it arrives; the caller must close it to release the connection.
     */
    fun getInputStream(url: String): Single<InputStream> =
        send(Request.Builder().url(url).build()).map(BodyToInputStream).cast(InputStream::class.java)

    /**
     * The call runs synchronously on whichever thread subscribes, through Firebase Performance's
     * wrapper for execute.
     */
    fun send(request: Request): Single<Response> {
        return Single.create { emitter ->
            val newCall = client.newCall(request)
            // Stays true until a response arrives. After that, disposing no longer cancels the
            // call, so a successful Response's body stays readable for the subscriber, who must
            // close it.
            val needCancel = AtomicBoolean(true)
            emitter.setCancellable { if (needCancel.get() && !newCall.isCanceled()) newCall.cancel() }
            try {
                val response = FirebasePerfOkHttpClient.execute(newCall)
                needCancel.set(false)
                val responseCode = response.code
                if (responseCode in 200..299) {
                    emitter.onSuccess(response)
                } else {
                    // For a non-2xx code, e.g. 404, the body text is read into the error; a
                    // failure to read it becomes a placeholder message instead.
                    val responseBody: String = try {
                        response.body?.string() ?: "(no response body)"
                    } catch (e: IOException) {
                        "(could not read response body: ${e.message})"
                    }
                    emitter.onError(HttpException(responseCode, responseBody))
                }
            } catch (e: IOException) {
                // A disposed request ends here as its cancelled call's IOException: nobody waits for it.
                emitter.tryOnError(e)
            }
        }
    }
}
