/*
 * Three processing states an ImageInfo can report; Gson matches them by constant name.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
enum class ImageProcessingStatus { S0, S1, S2 }
