// Stands in for the support library's ContextCompat, which RatingDialog 1.0.8 calls (see
// android/support/v7/app/AppCompatDialog.kt for why): androidx's, under the old name, with the one
// member RatingDialog calls.
package android.support.v4.content

import android.content.Context
import androidx.annotation.ColorRes

object ContextCompat {
    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = androidx.core.content.ContextCompat.getColor(context, id)
}
