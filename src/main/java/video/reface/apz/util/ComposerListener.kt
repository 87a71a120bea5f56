package video.reface.apz.util

import com.daasuu.mp4compose.composer.Mp4Composer
import io.reactivex.CompletableEmitter

class ComposerListener(private val emitter: CompletableEmitter) : Mp4Composer.Listener {
    override fun onCompleted() {
        emitter.onComplete()
    }

    override fun onFailed(exception: Exception) {
        emitter.onError(exception)
    }

    /**
     * A cancel comes from disposing the subscription, so the emitter is already done with.
     */
    override fun onCanceled() {
    }

    /**
     * Progress is ignored; only completion and failure reach the emitter.
     */
    override fun onProgress(progress: Double) {
    }
}
