package video.reface.apz.newimage

import android.graphics.Bitmap

import io.reactivex.functions.Action

/**
 * Frees the bitmap's pixels; it must not be drawn or read afterwards.
 * Runs from doFinally, so it fires on success, error and dispose alike.
 */
class RecycleBitmapAction(val bitmap: Bitmap) : Action {
    override fun run() {
        bitmap.recycle()
    }
}
