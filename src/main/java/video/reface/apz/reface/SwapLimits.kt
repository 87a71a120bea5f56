/*
 * Holds only a recovery_time value of type SwapsLimit460, kept through shrinking.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class SwapLimits(
    val recovery_time: SwapsLimit460
)
