/*
 * Turns a failure from a swap into a dialog for the user. Most error types show an OK dialog whose
 * callback finishes the activity. The free-swaps limit case works differently: it logs analytics,
 * schedules a notification worker for when the swaps are fully recovered, and shows a
 * FreeSwapsLimitDialog without finishing the activity. Subclasses inherit showSwapErrors along
 * with the analytics and dialog helpers from BaseActivity.
 */
package video.reface.apz.swap

import android.os.Bundle
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import video.reface.apz.BaseActivity
import video.reface.apz.R
import video.reface.apz.facechooser.FaceVersionUpdater
import video.reface.apz.notification.NotifyFreeSwapsWorker
import video.reface.apz.reface.AddNewFaceException
import video.reface.apz.reface.FreeSwapsLimitException
import video.reface.apz.reface.Reface500Exception
import video.reface.apz.reface.SafetyNetNegativeException
import video.reface.apz.reface.SwapsQuotaException
import video.reface.apz.reface.TooManyPersonsInFrameException
import video.reface.apz.reface.UpdateRequiredException
import video.reface.apz.util.dialogOk
import video.reface.apz.util.dialogUpdate
import video.reface.apz.util.refaceApp

open class BaseSwapActivity : BaseActivity() {

    fun showSwapErrors(ex: Throwable) {
        // Branches are checked by type in order, and the first match wins. TimeoutException and
        // Reface500Exception share one message, and any unlisted throwable falls through to the
        // generic "something went wrong" dialog.
        when (ex) {
            is SafetyNetNegativeException -> {
                dialogOk(R.string.dialog_safetynet_title, R.string.dialog_safetynet_message) { finish() }
            }
            is UpdateRequiredException -> {
                dialogUpdate({ finish() })
            }
            is SwapsQuotaException -> {
                dialogOk(R.string.dialog_swap_limit_title, R.string.dialog_swap_limit_message) { finish() }
            }
            is FreeSwapsLimitException -> {
                analytics.logEvent("out_of_refaces")
                // The extra event is logged only when billing reports bro purchased while the
                // exception says isBro is false.
                if (refaceApp().billing.broPurchased && !ex.isBro) {
                    analytics.logEvent("out_of_refaces_bro")
                }
                refaceApp().notifications.run {
                    // Cancel by the worker tag is called before the new request with that same tag
                    // is enqueued.
                    cancel(NotifyFreeSwapsWorker.TAG)
                    // Notify the user once the free swaps are fully recovered
                    val request = OneTimeWorkRequest.Builder(NotifyFreeSwapsWorker::class.java)
                        .setInitialDelay(ex.fullRecovery, TimeUnit.SECONDS)
                        .addTag(NotifyFreeSwapsWorker.TAG)
                        .build()
                    // The delay is ex.fullRecovery seconds, so a value of 3600 makes the worker
                    // run about one hour after this call.
                    WorkManager.getInstance(context).enqueue(request)
                }
                // Unlike the other branches, this one leaves the activity open. The dialog is
                // shown over it through supportFragmentManager.
                FreeSwapsLimitDialog().apply {
                    arguments = Bundle().apply {
                        putString("previous_screen", "swap_limit")
                        // nextRecovery is in seconds and is scaled to milliseconds before being
                        // added to the wall-clock time. For example, 90 gives now plus 90000 ms,
                        // an absolute epoch-millisecond time.
                        putLong("next-time", System.currentTimeMillis() + ex.nextRecovery * 1000)
                    }
                }.show(supportFragmentManager, FreeSwapsLimitDialog.TAG)
            }
            is AddNewFaceException -> {
                dialogOk(R.string.dialog_oops, R.string.dialog_swap_add_new_face_message) { finish() }
            }
            is TooManyPersonsInFrameException -> {
                dialogOk(R.string.dialog_oops, R.string.reface_error_video_too_many_persons) { finish() }
            }
            is TimeoutException,
            is Reface500Exception -> {
                dialogOk(R.string.dialog_oops_servers_busy_title, R.string.dialog_try_again_later_a_bit_message) { finish() }
            }
            is FaceVersionUpdater.FacesRemovedException -> {
                dialogOk(R.string.reface_error_dialog_face_was_removed_title, R.string.reface_error_dialog_face_was_removed_text) { finish() }
            }
            else -> {
                dialogOk(R.string.dialog_oops, R.string.dialog_smth_went_wrong) { finish() }
            }
        }
    }

}
