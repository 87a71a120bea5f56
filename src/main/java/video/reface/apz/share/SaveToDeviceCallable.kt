/*
 * Callable that picks a ShareViewModel save routine by Android version: saveAndroid10 on API 29
 * (Q) and above, saveAndroidOld below.
 */
package video.reface.apz.share

import android.net.Uri
import android.os.Build

import java.util.concurrent.Callable

class SaveToDeviceCallable(
    val model: ShareViewModel,
    val uri: Uri,
    val format: ShareViewModel.Format
) : Callable<Unit> {
    override fun call() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            model.saveAndroid10(uri, format)
        } else {
            model.saveAndroidOld(uri, format)
        }
    }
}
