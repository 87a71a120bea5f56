/*
 * Holds is_bro and two Long times, next_recovery and full_recovery.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class SwapsLimit460(val is_bro: Boolean, val next_recovery: Long, val full_recovery: Long)
