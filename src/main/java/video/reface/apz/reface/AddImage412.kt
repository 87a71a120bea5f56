/*
 * An error body that holds one integer code in a nested Error.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class AddImage412(val error: Error) {
    @Keep
    data class Error(val code: Int)
}
