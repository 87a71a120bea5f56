/*
 * The account status record: Pro flag, swap permission and swap limits.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class AccountStatus(val is_bro: Boolean, val allow_swap: Boolean, val swap_limits: SwapLimits)
