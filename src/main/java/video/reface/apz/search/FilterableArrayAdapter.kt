/*
 * Backs a dropdown of strings that narrows and highlights as the user types. setData must run
 * first, because it stores the full list, the inflater and the highlight color that getView reads.
 * The Filter's performFiltering keeps the items that contain the lowercased, whitespace-collapsed
 * query, orders them with SearchComparator and saves the raw constraint in text. publishResults
 * then swaps in mDataFiltered and notifies the view, after which getCount, getItem and getView all
 * read the filtered list.
 */
package video.reface.apz.search

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import video.reface.apz.R
import java.text.Normalizer
import java.util.Locale
import kotlin.math.min
import kotlin.properties.Delegates

class FilterableArrayAdapter() : BaseAdapter(), Filterable {

  var mData: List<String> = listOf()
  /**
   * Starts as the same list as mData and is replaced only by setData and publishResults.
   */
  var mDataFiltered: List<String> = mData
  lateinit var mLayoutInflater: LayoutInflater
  private val emptySpaces = Regex("\\s+")
  /**
   * Reading this before setData assigns it throws, as does the lateinit mLayoutInflater, so no row
   * can be drawn before setData.
   */
  private var colorLightGreyBluish by Delegates.notNull<Int>()
  /**
   * Last constraint from performFiltering, empty once the full list is restored; getView
   * highlights against it.
   */
  private var text: String = ""

  override fun getCount(): Int {
    return mDataFiltered.size
  }

  override fun getItem(position: Int): Any {
    return mDataFiltered[position]
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Inflates a fresh row on every call instead of reusing the convertView passed in.
    val convertView = mLayoutInflater.inflate(R.layout.search_filter_dropdown_item, null)
    val textView = convertView?.findViewById<View>(R.id.text) as TextView

    // Highlight every occurrence of the search text, matched against the NFD-normalized lowercase item
    val search = text
    val originalText = mDataFiltered[position]
    val normalized = Normalizer.normalize(originalText, Normalizer.Form.NFD).lowercase(Locale.ENGLISH)
    val lowerSearch = search.lowercase(Locale.ENGLISH)
    // Matches are found in the normalized string but spans go on originalText, and NFD can make
    // the normalized string longer, so the span bounds below are clamped to originalText's length.
    var start = normalized.indexOf(lowerSearch)
    var displayed: CharSequence = originalText
    if (search.isNotEmpty() && start >= 0) {
      val spannable = SpannableString(originalText)
      while (start >= 0) {
        val spanStart = min(start, originalText.length)
        val spanEnd = min(search.length + start, originalText.length)
        spannable.setSpan(
          ForegroundColorSpan(colorLightGreyBluish),
          spanStart,
          spanEnd,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The next search resumes at spanEnd, so highlights never overlap: searching "aa" in
        // "aaaa" marks 0..2 and 2..4, and then indexOf returns -1.
        start = normalized.indexOf(lowerSearch, spanEnd)
      }
      displayed = spannable
    }
    textView.text = displayed
    return convertView
  }

  /**
   * Also resets the filtered list to the full data, which drops any filter applied earlier.
   */
  fun setData(context: Context, data: List<String>) {
    mData = data
    mDataFiltered = data
    mLayoutInflater = LayoutInflater.from(context)
    colorLightGreyBluish = ContextCompat.getColor(context, R.color.colorLightGreyBluish)
  }

  override fun getFilter(): Filter {
    return object : Filter() {
      override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterResults = FilterResults()
        if (!constraint.isNullOrEmpty()) {
          text = constraint.toString()
          // The query is trimmed and each run of inner whitespace becomes one space, so "  big
          // cat " becomes "big cat".
          val query = constraint.toString().lowercase(Locale.getDefault()).trim()
          val keyword = emptySpaces.replace(query, " ")
          // Items are lowercased too, so capitalized items match.
          val nameList = mData.filter { it.lowercase(Locale.getDefault()).contains(keyword) }
          val sortedList = nameList.sortedWith(SearchComparator(keyword))
          filterResults.count = nameList.size
          filterResults.values = sortedList.toList()
        } else {
          // A null or empty constraint restores the full list, with nothing highlighted.
          text = ""
          filterResults.count = mData.size
          filterResults.values = mData
        }
        return filterResults
      }

      @Suppress("UNCHECKED_CAST")
      override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // Filter calls this on the UI thread after performFiltering, so the swap and
        // notifyDataSetChanged redraw the rows from there.
        mDataFiltered = results?.values as List<String>
        notifyDataSetChanged()
      }
    }
  }

  /**
   * Items starting with the keyword (in any case) come first, then the rest; each group is ordered by
   * String.compareTo. With keyword "ca": "cat", "scar", "car" sort as "car", "cat", "scar".
   */
  class SearchComparator(keyword: String) : Comparator<String> {
    var keyWord: String? = keyword
    override fun compare(o1: String, o2: String): Int {
      // The keyword arrives already lowercased, so lowercasing each item makes the prefix test
      // ignore case.
      val condition1 = o1.lowercase(Locale.getDefault()).startsWith(keyWord!!)
      val condition2 = o2.lowercase(Locale.getDefault()).startsWith(keyWord!!)

      val result = when (condition1) {
        true -> {
          when (condition2) {
            true -> {
              // Ties inside a group fall back to case-sensitive compareTo, so "Cat" sorts before
              // "car" because uppercase letters have lower code points.
              o1.compareTo(o2)
            }
            false -> {
              -1
            }
          }
        }
        false -> {
          when (condition2) {
            true -> {
              1
            }
            false -> {
              o1.compareTo(o2)
            }
          }
        }
      }
      return result
    }
  }
}
