/*
 * Turns a click into one of three ProfileActivity actions picked by kind: 0 opens
 * SettingsActivity, 1 logs add_face_click and shows a FaceChooserDialog, 2 opens
 * EditFacesActivity. The target is cast to ProfileActivity in each case, so any other target type
 * throws ClassCastException; a kind outside 0–2 throws NullPointerException.
 */
package video.reface.apz.profile

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import video.reface.apz.util.RefaceHelpers
import video.reface.apz.facechooser.FaceChooserDialog

class ButtonClickListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            2 -> {
                target as ProfileActivity
                val intent = Intent(target, EditFacesActivity::class.java)
                target.startActivity(intent)
            }
            1 -> {
                target as ProfileActivity

                target.analytics.logEvent("add_face_click", "source" to "camera", "from" to "profile")

                // The dialog gets the promo face version from the app config as target_version and
                // show_faces false, and is shown with no tag.
                FaceChooserDialog().apply {
                    arguments = bundleOf(
                        "target_version" to RefaceHelpers.refaceApp(target).config.faceVersions.promo,
                        "show_faces" to false
                    )
                }.show(target.supportFragmentManager, null)

            }
            0 -> {
                target as ProfileActivity
                val intent = Intent(target, SettingsActivity::class.java)
                target.startActivity(intent)
            }
            else -> throw NullPointerException()
        }
    }
}
