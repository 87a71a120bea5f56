// Stands in for the kotlin-android-extensions synthetic views of layout module_promo, `.view.*`
// form (the plugin does not work with the Kotlin compiler this build needs): each view by its id
// under the given view, as the plugin looked it up.
package kotlinx.android.synthetic.main.module_promo.view

import android.view.View
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apz.R

val View.face: ImageView get() = findViewById(R.id.face)
val View.iconChangeFace: View get() = findViewById(R.id.iconChangeFace)
val View.banner: SimpleDraweeView get() = findViewById(R.id.banner)
