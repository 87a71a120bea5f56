/*
 * Holds a country string, which may be null when none is given.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class Localization(val country: String?)
