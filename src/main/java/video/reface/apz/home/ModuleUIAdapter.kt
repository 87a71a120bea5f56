/*
 * RecyclerView adapter that shows a list of ModuleUI rows, handing creation, binding and unbinding
 * to each row's object. Rows are looked up by position in modules. Holder creators are looked up
 * by view type in viewHolderCreators, which callers must fill before a row of that type is laid
 * out.
 */
package video.reface.apz.home

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.ConcurrentHashMap

class ModuleUIAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var modules: List<ModuleUI> = emptyList()
    val viewHolderCreators = ConcurrentHashMap<Int, ModuleUI>()

    init {
        // Stable ids come from ModuleUI.id, so rows that keep their id keep their holder across
        // changes.
        setHasStableIds(true)
    }

    override fun getItemCount() = modules.size

    override fun getItemId(position: Int) = modules[position].id
    override fun getItemViewType(position: Int) = modules[position].itemViewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ModuleViewHolder
        modules[position].bindViewHolder(viewHolder)
    }

    /**
     * The map must hold an entry for every view type in modules, otherwise the !! throws here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        viewHolderCreators[viewType]!!.createUniversalViewHolder(parent)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ModuleViewHolder
        viewHolder.unbind()
    }
}
