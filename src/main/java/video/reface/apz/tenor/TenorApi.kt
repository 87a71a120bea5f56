package video.reface.apz.tenor

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModuleDeserializer
import video.reface.apz.util.RxHttp

class TenorApi {
    /**
     * HomeModule is parsed through HomeModuleDeserializer. Every other type uses Gson's default
     * handling.
     */
    val gson: Gson = GsonBuilder().apply {
        registerTypeAdapter(HomeModule::class.java, HomeModuleDeserializer())
    }.create()

    val http = RxHttp()
}
