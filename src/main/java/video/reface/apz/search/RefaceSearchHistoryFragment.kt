/*
 * Lists saved search history as tappable rows. onAttach requires the host context to implement
 * SearchByTagFragment.Listener. onViewCreated reads a JSON string list stored in the app prefs
 * under "search_history" and parses it with Gson. It then appends one inflated row per entry, in
 * the reverse of stored order, to the recentTagsReflect container, and tapping a row passes that
 * row's text to listener.onTagClicked.
 */
package video.reface.apz.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import video.reface.apz.R
import video.reface.apz.util.refaceApp

class RefaceSearchHistoryFragment() : Fragment() {
  var listener: SearchByTagFragment.Listener? = null
  private var history: ArrayList<String> = ArrayList()
  private val gson = Gson()
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host that does not implement the listener fails here at attach time, not later when a row
    // is tapped.
    listener = (context as? SearchByTagFragment.Listener) ?: throw ClassCastException(
      "$context should implement ${SearchByTagFragment.Listener::class.java}",
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_search_history_reface, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val json: String? = refaceApp().prefs.prefs.getString("search_history", "")

    val type = object : TypeToken<ArrayList<String>>() {}.type
    // A missing key yields the default "", for which Gson returns null, so the fallback gives an
    // empty list and no rows.
    history = gson.fromJson(json, type) ?: ArrayList()

    for (item in history.reversed()) {
      val layout = layoutInflater.inflate(R.layout.dropdown_item, null)
      layout.findViewById<TextView>(R.id.listItem).text = item
      layout.setOnClickListener {
        listener?.onTagClicked(item)
      }
      requireView().findViewById<LinearLayout>(R.id.recentTagsReflect).addView(layout)
    }
  }
}
