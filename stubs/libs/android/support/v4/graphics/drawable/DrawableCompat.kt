// Stands in for the support library's DrawableCompat, which RatingDialog 1.0.8 calls (see
// android/support/v7/app/AppCompatDialog.kt for why): androidx's, under the old name, with the one
// member RatingDialog calls.
package android.support.v4.graphics.drawable

import android.graphics.drawable.Drawable

object DrawableCompat {
    @JvmStatic
    fun setTint(drawable: Drawable, tint: Int) = androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint)
}
