/*
 * Sends errors from the face warm-up chain to sentryError, tagged with the given WarmUp's class
 * name.
 */
package video.reface.apz

import video.reface.apz.util.sentryError
import io.reactivex.functions.Consumer

class FacesErrorReporter(val warmUp: WarmUp) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        sentryError(warmUp.javaClass.simpleName, "error warming up faces cache", t)
    }
}
