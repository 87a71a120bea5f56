// The views of layout fragment_face_chooser (and fragment_face_chooser_small, which has the same
// ids), as kotlin-android-extensions served them to a Fragment.
package kotlinx.android.synthetic.main.fragment_face_chooser

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import video.reface.apz.R

val Fragment.facesContainer: LinearLayout get() = view!!.findViewById(R.id.facesContainer)
