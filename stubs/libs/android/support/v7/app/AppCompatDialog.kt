// Stands in for the support library's AppCompatDialog (com.android.support:appcompat-v7), which
// RatingDialog 1.0.8 (com.codemybrainsout.rating:ratingdialog, served) extends: that library is the
// pre-androidx one, and this build has no jetifier to point it at androidx, nor can the support
// appcompat's resources sit beside androidx appcompat's. So it is androidx's dialog under the old
// name, with the one constructor RatingDialog calls.
package android.support.v7.app

import android.content.Context

open class AppCompatDialog(context: Context) : androidx.appcompat.app.AppCompatDialog(context)
