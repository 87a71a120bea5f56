// Stands in for the kotlin-android-extensions synthetic views of layout fragment_search_trending
// (the plugin does not work with the Kotlin compiler this build needs): each view by its id in the
// fragment's view, as the plugin looked it up.
package kotlinx.android.synthetic.main.fragment_search_trending

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import video.reface.apz.R

val Fragment.swipeContainer: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipeContainer)
val Fragment.trendingGifs: RecyclerView get() = view!!.findViewById(R.id.trendingGifs)
val Fragment.trendingGifsLoading: View get() = view!!.findViewById(R.id.trendingGifsLoading)
val Fragment.bottomSpinner: LottieAnimationView get() = view!!.findViewById(R.id.bottomSpinner)
val Fragment.actv: EditText get() = view!!.findViewById(R.id.actv)
