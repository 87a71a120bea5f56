/*
 * Shows the stored Tenor search history as tappable rows and forwards a tapped query to the host.
 * The host must implement TenorGifListener. The history is read from preferences as a JSON string
 * array each time the view is created, and one inflated row is added to the container for each
 * entry.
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
import video.reface.apz.grid.TenorGifListener
import video.reface.apz.util.refaceApp

class TenorSearchHistoryFragment : Fragment() {

    private var listener: TenorGifListener? = null
    private var history = arrayListOf<String>()

    private var gson = Gson()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host cannot receive tag clicks.
        if (context is TenorGifListener) {
            listener = context
        } else {
            throw ClassCastException(
                context.toString()
                        + " should implement " + TenorGifListener::class.java.name
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val historyStr = refaceApp().prefs.prefs.getString("tenor_search_history", "")
        // If parsing yields null, for example when nothing was ever stored, the history falls back
        // to an empty list.
        history = gson.fromJson(historyStr, object: TypeToken<ArrayList<String>>() {}.type) ?: arrayListOf()
        // Rows are added in reverse of the stored order, so the last stored query appears first.
        history.reversed().forEach { q ->
            val li = this.layoutInflater.inflate(R.layout.dropdown_item, null);
            val txtView : TextView = li.findViewById(R.id.listItem)
            txtView.text = q
            li.setOnClickListener {
                listener?.onTenorTagClick(q)
            }
            this.requireView().findViewById<LinearLayout>(R.id.recentTagsTenor).addView(li)
        }
    }
}
