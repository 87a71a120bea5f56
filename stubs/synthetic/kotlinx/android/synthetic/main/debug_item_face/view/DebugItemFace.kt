// Stand-in for the kotlin-android-extensions synthetic views of debug_item_face (`.view.*`, DebugFacesAdapter).
package kotlinx.android.synthetic.main.debug_item_face.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import video.reface.apz.R

/**
 * Each property looks up its view by id under the receiver view, anew on every access.
 */
val View.debugItemFaceImage: ImageView get() = findViewById(R.id.debugItemFaceImage)
val View.debugItemFaceOriginalImage: ImageView get() = findViewById(R.id.debugItemFaceOriginalImage)
val View.debugItemFaceVersions: TextView get() = findViewById(R.id.debugItemFaceVersions)
val View.debugItemFaceCreated: TextView get() = findViewById(R.id.debugItemFaceCreated)
val View.debugItemFaceLastUsed: TextView get() = findViewById(R.id.debugItemFaceLastUsed)
val View.debugItemFaceMore: View get() = findViewById(R.id.debugItemFaceMore)
