/*
 * Cancels every WorkManager job carrying a given tag.
 */
package video.reface.apz.notification

import android.content.Context
import androidx.work.WorkManager

class Notifications(val context: Context) {

    fun cancel(tag: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag)
    }
}
