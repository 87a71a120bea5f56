/*
 * Routes a tap on one of the face chooser dialog's buttons by the integer type it was built with:
 * 0 closes the dialog, 1 opens NewImageActivity, and 2 opens a system picker for any image type.
 * Types 1 and 2 first log an add_face_click event naming their source. Both launches go through
 * the dialog, so their results come back to its onActivityResult under request codes 1 and 2.
 */
package video.reface.apz.facechooser

import android.content.Intent
import android.view.View
import video.reface.apz.BaseActivity
import video.reface.apz.newimage.NewImageActivity

class ChooserClickListener(
    private val type: Int,
    private val dialog: FaceChooserDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other type value makes the tap do nothing.
        when(type) {
            0 -> {
                dialog.dismissAllowingStateLoss()
            }
            1 -> {
                (dialog.activity as? BaseActivity)?.analytics?.logEvent(
                    "add_face_click",
                    "source" to "camera",
                    "from" to "choose_face_dialog"
                )
                val intent = Intent(dialog.activity, NewImageActivity::class.java)
                dialog.startActivityForResult(intent, 1)
            }
            2 -> {
                (dialog.activity as? BaseActivity)?.analytics?.logEvent(
                    "add_face_click",
                    "source" to "gallery",
                    "from" to "choose_face_dialog"
                )
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                dialog.startActivityForResult(intent, 2)
            }
        }
    }

}
