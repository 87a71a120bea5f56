/*
 * Asks Picasso to download each face image into its cache without displaying it.
 */
package video.reface.apz

import com.squareup.picasso.Picasso
import io.reactivex.functions.Consumer
import video.reface.apz.data.Face

object FaceImagePrefetcher : Consumer<Face> {
    override fun accept(t: Face) {
        Picasso.get().load(t.imageUrl).fetch()
    }

}
