package video.reface.apz

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.common.Priority
import io.reactivex.functions.Consumer
import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModulePromo

object PromoBannerPrefetcher : Consumer<HomeModule<*>> {

    override fun accept(module: HomeModule<*>) {
        // This cast throws ClassCastException unless PromoModuleFilter ran first.
        val bannerUri = Uri.parse((module as HomeModulePromo).content!!.banner_url)
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(bannerUri).build()
        val imagePipeline = Fresco.getImagePipeline()
        val priority = Priority.MEDIUM
        // Prefetches the banner to the disk cache unless prefetching is disabled in the pipeline;
        // failures end in the returned data source, so accept returns normally.
        imagePipeline.prefetchToDiskCache(imageRequest, "warmup", priority)
    }
}
