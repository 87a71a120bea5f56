/*
 * Pairs a platform string with an id for a user-data removal request.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
data class RemoveUserDataRequest(
    val platform: String,
    val id: String
)
