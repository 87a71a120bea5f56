/*
 * Holds the Context and API key that AttestSubscriber reads when calling SafetyNet.
 */
package video.reface.apz.reface

import android.content.Context

class SafetyNetRx(val context: Context, val apiKey: String)
