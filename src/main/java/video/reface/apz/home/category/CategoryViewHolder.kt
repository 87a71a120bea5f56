/*
 * This row holds a nested RecyclerView laid out as a two-span grid with spaced edges. It uses a
 * view pool shared with other rows, and ScrollStateHolder keeps its scroll position.
 * setupRecyclerView runs once in init, and unbind saves the scroll state under moduleId.
 */
package video.reface.apz.home.category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import video.reface.apz.R
import video.reface.apz.home.ModuleViewHolder
import video.reface.apz.home.ScrollStateHolder
import video.reface.apz.util.dpToPx

class CategoryViewHolder(
    val view: View,
    viewPool: RecyclerView.RecycledViewPool,
    val scrollStateHolder: ScrollStateHolder
) : ModuleViewHolder(view), ScrollStateHolder.ScrollStateKeyProvider {

    /**
     * This is used as the scroll state key, so set it when binding, before unbind runs.
     */
    var moduleId: String? = null

    override val scrollStateKey get() = moduleId

    init {
        view.findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            SpacingItemDecoration(
                2,
                dpToPx(view.context, 4),
                dpToPx(view.context, 12)
            )
        )
        // Sharing the pool lets this row reuse item views created by other rows.
        view.findViewById<RecyclerView>(R.id.recycler).setRecycledViewPool(viewPool)
        view.findViewById<RecyclerView>(R.id.recycler).setItemViewCacheSize(4)

        scrollStateHolder.setupRecyclerView(view.findViewById(R.id.recycler), this)
    }

    override fun unbind() {
        scrollStateHolder.saveScrollState(view.findViewById(R.id.recycler), this)
    }
}
