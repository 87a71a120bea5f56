package video.reface.apz

import android.net.Uri
import com.facebook.drawee.b.a.b
import com.facebook.imagepipeline.request.ImageRequestBuilder
import d0.a0.t
import g0.i.e.d.d
import g0.i.e.e.i
import g0.i.e.p.a
import k0.b.a0.f
import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModulePromo

object PromoBannerPrefetcher : f<HomeModule> {

    override fun accept(module: HomeModule) {
        // This cast throws ClassCastException unless PromoModuleFilter ran first.
        val bannerUri = Uri.parse((module as HomeModulePromo).content.banner_url)
        val imageRequest = ImageRequestBuilder.b(bannerUri).a()
        val imagePipeline = b.a()
        val priority = d.MEDIUM
        // Prefetches the banner with a full fetch unless prefetching is disabled in the pipeline
        if (!imagePipeline.d.get()) {
            t.H0(i.k)
        } else {
            try {
                imagePipeline.d(imagePipeline.a.f(imageRequest), imageRequest, a.b.FULL_FETCH, "warmup", priority)
            } catch (e: Exception) {
                // Failures are handed to t.H0 instead of propagating, so accept returns normally.
                t.H0(e)
            }
        }
    }
}
