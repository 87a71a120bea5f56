/*
 * Sealed outcome: Ready with a path, or Processing with a wait time and swap id.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

sealed class SwapResult {
    @Keep
    class Ready(val path: String): SwapResult()

    @Keep
    class Processing(val timeToWait: Int, val swapId: String): SwapResult()
}
