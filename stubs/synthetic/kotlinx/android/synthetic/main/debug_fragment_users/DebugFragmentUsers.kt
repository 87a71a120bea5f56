// Stand-in for the kotlin-android-extensions synthetic views of debug_fragment_users (DebugFacesFragment).
package kotlinx.android.synthetic.main.debug_fragment_users

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import video.reface.apz.R

val Fragment.debugFacesList: RecyclerView get() = view!!.findViewById(R.id.debugFacesList)
val Fragment.debugFacesListEmpty: View get() = view!!.findViewById(R.id.debugFacesListEmpty)
