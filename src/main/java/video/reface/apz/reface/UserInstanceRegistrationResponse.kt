/*
 * Its instance_id becomes the X-Instance-Id header that validAuth emits.
 */
package video.reface.apz.reface

import androidx.annotation.Keep

@Keep
class UserInstanceRegistrationResponse(val instance_id: String)
