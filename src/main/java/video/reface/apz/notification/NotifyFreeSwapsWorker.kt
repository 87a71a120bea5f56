/*
 * Background WorkManager job that posts one notification opening HomeActivity. doWork calls
 * triggerNotification, which ensures the channel exists on Android 8 and later, builds the tap
 * intent and posts the notification under a fixed id.
 */
package video.reface.apz.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import video.reface.apz.R
import video.reface.apz.util.sentryError
import video.reface.apz.home.HomeActivity

class NotifyFreeSwapsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val channelId: String = "video.reface.apz.local-notifications"
    private val channelName = applicationContext.resources.getString(R.string.app_name)

    /**
     * Any failure is reported and swallowed, and success is returned so WorkManager does not
     * retry.
     */
    override fun doWork(): Result {
        try {
            triggerNotification()
        } catch (e: Throwable) {
            sentryError(TAG, "cannot send notification", e)
        }
        return Result.success()
    }

    fun triggerNotification() {
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every trigger.
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // NEW_TASK is required to launch from a non-activity context, and CLEAR_TOP removes
        // activities above an existing HomeActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and updates
        // its extras.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val title = applicationContext.resources.getString(R.string.notification_full_recovery_title)
        val text = applicationContext.resources.getString(R.string.notification_full_recovery_message)
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.intercom_push_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        // Fixed id 1 makes each run replace the previous notification instead of adding another.
        notificationManagerCompat.notify(1, notificationBuilder.build())
    }

    companion object {
        val TAG: String = NotifyFreeSwapsWorker::class.java.simpleName
    }
}
