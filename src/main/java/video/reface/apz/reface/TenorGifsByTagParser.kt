/*
 * Reads a Tenor gifs-by-tag body into the TrendingGifs type from the tenor package, using the Gson
 * held by RefaceApi.
 */
package video.reface.apz.reface

import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function
import video.reface.apz.tenor.TrendingGifs

internal class TenorGifsByTagParser(private val api: RefaceApi) : Function<String, TrendingGifs> {
    override fun apply(json: String): TrendingGifs = api.gson.fromJson(json, object : TypeToken<TrendingGifs>() {}.type)
}
