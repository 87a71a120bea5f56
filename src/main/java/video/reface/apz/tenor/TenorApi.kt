/*
 * Builds request URLs for the Tenor trending, search and search-suggestion endpoints and fetches
 * each one through RxHttp as a Single of raw JSON text. Callers parse the text themselves.
 * ParseTrendingTerms is an Rx Function that uses the shared Gson, which has a HomeModule
 * deserializer registered, to turn a response into TrendingTerms.
 */
package video.reface.apz.tenor

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.functions.Function
import java.net.URLEncoder

import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModuleDeserializer
import video.reface.apz.util.RxHttp

class TenorApi {
    val gson: Gson = GsonBuilder().apply {
        registerTypeAdapter(HomeModule::class.java, HomeModuleDeserializer())
    }.create()

    val http = RxHttp()

    /**
     * The host is the system property reface.tenor.host when set (e.g. a local replacement server).
     */
    val base = System.getProperty("reface.tenor.host", "https://api.tenor.com")

    /**
     * pos is the previous page's next; "" asks for the first page.
     */
    fun trending(pos: String): Single<String> =
        http.get("$base/v1/trending?key=$KEY&limit=$LIMIT&pos=${encode(pos)}")

    /**
     * Pages the same way as trending. The query is URL-encoded, so "funny cats" is sent as
     * q=funny+cats.
     */
    fun search(query: String, pos: String): Single<String> =
        http.get("$base/v1/search?q=${encode(query)}&key=$KEY&limit=$LIMIT&pos=${encode(pos)}")

    /**
     * Asks for up to 50 suggestions, ignoring LIMIT, and takes no pos, so it returns one page
     * only.
     */
    fun suggestions(query: String): Single<String> =
        http.get("$base/v1/search_suggestions?q=${encode(query)}&key=$KEY&limit=50")

    inner class ParseTrendingTerms : Function<String, TrendingTerms> {
        override fun apply(json: String): TrendingTerms = gson.fromJson(json, TrendingTerms::class.java)
    }

    /**
     * Form-encodes in UTF-8 so spaces, & and = in user input stay inside their own parameter.
     */
    private fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")

    private companion object {
        const val KEY = "YOUR_TENOR_API_KEY"
        // Page size shared by trending and search.
        const val LIMIT = 10
    }
}
