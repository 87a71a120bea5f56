package video.reface.apz.newimage

import android.graphics.Bitmap
import io.reactivex.functions.Action

/**
 * Runs from doFinally, so it fires on success, error and dispose alike.
 */
class RecycleBitmapAction(private val bitmap: Bitmap) : Action {

    override fun run() = bitmap.recycle()

}
