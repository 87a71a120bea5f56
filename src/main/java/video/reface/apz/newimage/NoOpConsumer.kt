/*
 * Consumer that ignores every value, used where only errors matter.
 */
package video.reface.apz.newimage

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {}
}
