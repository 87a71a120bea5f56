// Stand-in for Firebase Performance's URL wrapper (firebase-perf is not served here): the stream
// opens as it is, with no trace recorded.
package com.google.firebase.perf.network

import java.io.InputStream
import java.net.URL

object FirebasePerfUrlConnection {
    @JvmStatic
    fun openStream(url: URL): InputStream = url.openStream()
}
