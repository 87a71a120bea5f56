// Stand-in for com.bubalex88.dialog.dlg, outside code that no registry serves and no public source
// names. NewImageActivity calls Show(activity) as its screen opens; what it showed is unknown and
// no part of adding a face, so the stand-in shows nothing.
package com.bubalex88.dialog

import android.app.Activity

object dlg {
    @JvmStatic
    fun Show(activity: Activity) {
    }
}
