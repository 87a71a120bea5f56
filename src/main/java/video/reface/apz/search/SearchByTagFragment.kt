/*
 * Runs a tag search screen: a text field with autocomplete, two tabs that share one pager, and a
 * recent-searches area. Tab 0 sends each typed text to Tenor for suggestions, and tab 1 filters
 * the reface tags that the view model supplies. The source field is set by tab selection and
 * decides three things: which list the single adapter shows, whether typing starts a request, and
 * which host callback receives a chosen tag. Picking a suggestion or pressing Enter appends the
 * tag to that tab's history, saves the history as JSON in shared preferences, and passes the tag
 * to the host.
 */
package video.reface.apz.search

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import video.reface.apz.util.RefaceHelpers

import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type

import video.reface.apz.R
import video.reface.apz.grid.TenorGifListener
import video.reface.apz.util.LiveResult

class SearchByTagFragment : Fragment() {
    /**
     * Scoped to this fragment by ViewModelProvider(this) in onCreate, so it must not be read
     * before onCreate has run.
     */
    lateinit var model: SearchViewModel
    var listener: SearchByTagFragment.Listener? = null
    var tenorGifListener: TenorGifListener? = null
    /**
     * Index of the selected tab. It starts at 0, so Tenor behaviour applies until a tab is
     * selected; code tests for 0 and 1 only, and anything other than 1 is treated like Tenor when
     * choosing the adapter's list.
     */
    var source = 0
    /**
     * Latest Tenor result. It is kept even while tab 1 is shown, so selecting tab 0 again restores
     * it without a new request.
     */
    var tenorSuggestions: List<String> = emptyList()
    var refaceTags: List<String> = emptyList()
    /**
     * Reface-tab history, replaced in onViewCreated by the list stored under "search_history".
     * Tags are appended without a duplicate check, so repeated searches appear repeatedly.
     */
    var history: ArrayList<String> = arrayListOf()
    /**
     * Tenor-tab history, stored under "tenor_search_history" and handled the same way as history.
     */
    var tenorHistory: ArrayList<String> = arrayListOf()
    /**
     * One adapter whose data is swapped between tenorSuggestions and refaceTags; it lives as long
     * as the fragment, not its view.
     */
    var adapter = FilterableArrayAdapter()
    /**
     * Reads and writes both histories as JSON arrays of strings.
     */
    var gson = Gson()

    companion object {
        private val TAG: String = SearchByTagFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search_tag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The host must implement both interfaces, or attaching fails with ClassCastException; the
     * later null-safe calls therefore only skip after the fields are cleared elsewhere.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        tenorGifListener = context as? TenorGifListener
            ?: throw ClassCastException("$context should implement ${TenorGifListener::class.java}")
        listener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java}")
    }

    /**
     * Re-applies any text still in the field so the dropdown filters again and the recent area
     * stays hidden when the screen returns.
     */
    override fun onResume() {
        super.onResume()
        showFilteredResults()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton = requireView().findViewById<FloatingActionButton>(R.id.buttonBack)
        backButton.setOnClickListener { listener?.onBackButtonClicked() }

        val searchTextField = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        // Focus is requested before showSoftInput below, so the implicit keyboard request targets
        // this field.
        searchTextField?.requestFocus()

        val autoCompleteTextView =
            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        // The dropdown filters only from two characters on, but the text watcher still starts a
        // Tenor request on the first character.
        autoCompleteTextView?.threshold = 2
        // Requires the host to be SearchActivity. On first creation tenorSuggestions is still
        // empty here, and the observer fills the adapter later.
        adapter.setData(activity as SearchActivity, tenorSuggestions)

        autoCompleteTextView?.setAdapter(adapter)

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(
            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView),
            InputMethodManager.SHOW_IMPLICIT
        )


        val adapterTab = TabsPagerAdapter(childFragmentManager)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.setAdapter(adapterTab)
        // Swiping the pager moves the tab indicator, which fires onTabSelected, so source follows
        // swipes as well as taps.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tabs)))
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabs)
        val tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                source = tab.position
                viewPager.setCurrentItem(source)

                // Only tab 1 re-applies the text; re-setting it makes the dropdown filter the
                // newly loaded reface list against what is already typed.
                if (source == 1) {
                    adapter.setData(activity as SearchActivity, refaceTags)
                    adapter.notifyDataSetChanged()
                    showFilteredResults()
                } else {
                    adapter.setData(activity as SearchActivity, tenorSuggestions)
                    adapter.notifyDataSetChanged()
                }
                // The same adapter is set again so the field picks up the swapped data.
                requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
                    ?.setAdapter(adapter)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        }
        tabLayout.addOnTabSelectedListener(tabListener)

        val tenorHistoryStr =
            RefaceHelpers.refaceApp(this).prefs.prefs.getString("tenor_search_history", "")
        val historyStr = RefaceHelpers.refaceApp(this).prefs.prefs.getString("search_history", "")
        // TypeToken keeps the generic type so Gson builds an ArrayList<String> rather than a raw
        // list.
        val type: Type = object : TypeToken<ArrayList<String>>() {}.type
        // When the key has never been written, Gson yields null for the default, and the elvis
        // falls back to an empty list.
        history = gson.fromJson(historyStr, type) ?: arrayListOf()
        tenorHistory = gson.fromJson(tenorHistoryStr, type) ?: arrayListOf()
        // The hint replaces the recent area only when both histories are empty; one non-empty list
        // keeps it.
        if(history.isEmpty() && tenorHistory.isEmpty()){
            emptyHistoryBackground()
        }

        val recentTagsScreen = requireView().findViewById<ScrollView>(R.id.recentSV)
        recentTagsScreen?.setOnTouchListener(object : View.OnTouchListener{
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls while
            // the keyboard is dismissed.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                hideKeyboard()
                return false
            }
        })

        val clearButton = requireView().findViewById<ImageView>(R.id.clearButton)
        // Emptying the text triggers the watcher's empty branch, which hides this button and shows
        // the history or the hint.
        clearButton.setOnClickListener {
            (requireView().findViewById(R.id.autoCompleteTextView) as AutoCompleteTextView?)?.setText("")
        }



        // Each success replaces tenorSuggestions, but reaches the adapter only while tab 0 is
        // showing; a late result leaves tab 1's reface list in place.
        model.tenorTagsSuggestion.observe(viewLifecycleOwner, Observer<LiveResult<List<String>>> { result ->
            if (result is LiveResult.Success) {
                // Stored before the tab check so a result that arrives while tab 1 is shown is not
                // lost.
                tenorSuggestions = result.value
                if (source != 0) return@Observer
                adapter.setData(activity as SearchActivity, result.value)
                adapter.notifyDataSetChanged()
                requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
                    ?.setAdapter(adapter)
            }
        })

        // Stored, and handed to the adapter at once when tab 1 is already selected; otherwise it
        // picks the tags up when tab 1 is selected.
        model.refaceTagsList.observe(viewLifecycleOwner, Observer<List<String>> { tags ->
            refaceTags = tags
            if (source == 1) {
                adapter.setData(activity as SearchActivity, refaceTags)
                adapter.notifyDataSetChanged()
                showFilteredResults()
            }
        })




        autoCompleteTextView?.setOnItemClickListener(AdapterView.OnItemClickListener { adapter, v, position, id ->
            val tag = adapter.getItemAtPosition(position).toString()
            // The history to extend follows the pager page, while the callback below follows
            // source; both are kept in step by the tab listeners. The whole list is serialized
            // again on every pick, and apply() writes it in the background.
            if(viewPager.currentItem == 0){
                tenorHistory.add(tag)
                val tenorHistoryStr = gson.toJson(tenorHistory)
                RefaceHelpers.refaceApp(this@SearchByTagFragment).prefs.prefs.edit().putString("tenor_search_history", tenorHistoryStr).apply()
            }else{
                history.add(tag)
                val historyStr = gson.toJson(history)
                RefaceHelpers.refaceApp(this@SearchByTagFragment).prefs.prefs.edit().putString("search_history", historyStr).apply()

            }

            // Tenor picks go to TenorGifListener, and reface picks go to Listener.onTagClicked.
            if (source == 0) {
                tenorGifListener?.onTenorTagClick(tag)
            } else {
                listener?.onTagClicked(tag)
            }
        })


        autoCompleteTextView?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any text left in the field, typed or left after a deletion such as backspacing
                // "cats" to "cat", keeps the clear button; only an empty field shows the history.
                if (!s.isNullOrEmpty()) {
                    clearButton.visibility = View.VISIBLE
                    hideRecentBackground()
                    if (source == 0) {
                        // Stored on the model first and read back just below as the query.
                        model.tenorTag = s.toString()

                        // Fetch Tenor search suggestions for the typed tag
                        val reface = RefaceHelpers.refaceApp(model).reface
                        val tag = model.tenorTag
                        val tenorApi = reface.tenorApi
                        // TenorApi encodes the query, so spaces and symbols in the tag do not break
                        // the request. At most 50 suggestions are asked for.
                        val suggestions = tenorApi.suggestions(tag)
                            .subscribeOn(Schedulers.io())
                            .map(tenorApi.ParseTrendingTerms())

                        // Each keystroke on tab 0 starts its own retried request; results reach
                        // the view model's handlers and then the tenorTagsSuggestion observer.
                        val subscription = reface.defaultRetry(suggestions, "tenorSearchSuggestions")
                            .subscribe(model.LoadTenorSuggestions(), model.LoadTenorSuggestionsError())
                        // Registered in model.subs so the request is tied to the model's
                        // subscriptions rather than to this view.
                        RefaceHelpers.disposedBy(subscription, model.subs)
                    }
                } else {
                    // INVISIBLE keeps the button's layout space, so the field does not shift when
                    // text appears.
                    clearButton.visibility = View.INVISIBLE
                    if(history.isEmpty() && tenorHistory.isEmpty()){
                        emptyHistoryBackground()
                    }else{
                        // All sections are shown whenever either history has entries.
                        requireView().findViewById<TextView>(R.id.tryHF)?.isGone = true
                        requireView().findViewById<TextView>(R.id.recentTitle)?.isGone = false
                        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.isGone = false
                        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.isGone = false
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        autoCompleteTextView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter produces a down and an up event; acting only on ACTION_UP submits once
                    // per press.
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        // The raw field text is submitted as is; an empty field submits nothing.
                        val tag = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).text.toString()
                        // Consuming Enter on an empty field keeps the key from reaching the view's
                        // default handling.
                        if (tag.isEmpty()) return true
                        if(viewPager.currentItem == 0){
                            tenorHistory.add(tag)
                            val tenorHistoryStr = gson.toJson(tenorHistory)
                            RefaceHelpers.refaceApp(this@SearchByTagFragment).prefs.prefs.edit().putString("tenor_search_history", tenorHistoryStr).apply()
                        }else{
                            history.add(tag)
                            val historyStr = gson.toJson(history)
                            RefaceHelpers.refaceApp(this@SearchByTagFragment).prefs.prefs.edit().putString("search_history", historyStr).apply()

                        }


                        if (source == 0) {
                            tenorGifListener?.onTenorTagClick(tag)
                        } else {
                            listener?.onTagClicked(tag)
                        }
                        return true
                    }

                }
                // Other keys, and Enter's down event, are left to the view.
                return false
            }
        })


    }

    /**
     * With text present it hides the recent area and sets the same text again, for example "cat",
     * with the cursor at index 3. That re-runs dropdown filtering and, on tab 0, the watcher's
     * Tenor request. An empty field changes nothing.
     */
    fun showFilteredResults(){
        val search = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)?.text!!
        if (search.length > 0){
            hideRecentBackground()
            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)?.setText(search)
            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)?.setSelection(search.length)
        }
    }

    /**
     * Shows the try hint and hides the recent title and both history sections.
     */
    fun emptyHistoryBackground() {
        requireView().findViewById<TextView>(R.id.tryHF)?.isGone = false
        requireView().findViewById<TextView>(R.id.recentTitle)?.isGone = true
        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.isGone = true
        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.isGone = true
    }

    /**
     * Hides the hint, the title and both sections, which is used while the field holds text.
     */
    fun hideRecentBackground() {
        requireView().findViewById<TextView>(R.id.tryHF)?.isGone = true
        requireView().findViewById<TextView>(R.id.recentTitle)?.isGone = true
        requireView().findViewById<LinearLayout>(R.id.recentTagsTenor)?.isGone = true
        requireView().findViewById<LinearLayout>(R.id.recentTagsReflect)?.isGone = true
    }

    /**
     * Delegates to the activity extension below, using SearchActivity as the window owner.
     */
    private fun Fragment.hideKeyboard() {
        (activity as SearchActivity).hideKeyboard()
    }

    private fun Activity.hideKeyboard() {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard through the window token of whichever view currently has focus.
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Callbacks the host activity must provide for the back button and for reface tag choices;
     * Tenor choices go to TenorGifListener instead.
     */
    interface Listener {
        fun onBackButtonClicked()
        fun onTagClicked(tag: String)
    }
}
