/*
 * Lets disposing an RxJava subscription cancel the Mp4Composer it wraps.
 */
package video.reface.apz.util

import com.daasuu.mp4compose.composer.Mp4Composer
import io.reactivex.functions.Cancellable

class ComposerCancel(private val composer: Mp4Composer) : Cancellable {
    override fun cancel() {
        composer.cancel()
    }
}
