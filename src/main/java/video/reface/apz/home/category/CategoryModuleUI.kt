/*
 * Shows one home category as a horizontal staggered grid with two rows, loading more gifs page by
 * page as the user scrolls. The constructor fills the adapter with the gifs already loaded, plus
 * two loader placeholders while pages remain. It then observes the repo's LiveData for this
 * category id. Each emission appends only the new tail of gifs ahead of the loaders, and drops the
 * loaders once the last page is in. onCloseToEnd requests the next page, guarded by the loading
 * flag that the observer clears. bindViewHolder attaches the long-lived adapter and restores the
 * row's scroll state. onGifClick logs the click and opens the swap screen.
 */
package video.reface.apz.home.category

import android.content.Intent
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import video.reface.apz.R
import video.reface.apz.data.Gif
import video.reface.apz.grid.GifViewHolder
import video.reface.apz.home.HomeActivity
import video.reface.apz.home.ModuleUI
import video.reface.apz.home.ModuleViewHolder
import video.reface.apz.home.ScrollStateHolder
import video.reface.apz.swap.SwapPrepareActivity
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.getAnyResourceUri
import video.reface.apz.util.refaceApp

class CategoryModuleUI(
    private val activity: HomeActivity,
    var module: HomeModuleCategoryPaged,
    val viewPool: RecyclerView.RecycledViewPool,
    val scrollStateHolder: ScrollStateHolder
) : ModuleUI,
    CategoryAdapter.CloseToEndListener,
    GifViewHolder.Listener {
    override val id: Long get() = module.id
    override val itemViewType = 2

    /**
     * Set in onCloseToEnd and cleared on each repo emission, so only one next-page request is
     * pending at a time.
     */
    var loading = false
    private val model: CategoryViewModel = activity.modelProvider.get(CategoryViewModel::class.java)
    private val adapter: CategoryAdapter

    init {
        // Copying into an ArrayList gives the adapter its own mutable list, separate from
        // module.content.gifs. The content is assumed non-null throughout.
        val categoryGifs = ArrayList(module.content!!.gifs)
        // For example, with 1 of 3 pages loaded the list becomes the gifs followed by the 2
        // loaders. Once every page is loaded, no loaders are added.
        if (module.content!!.pagesLoaded < module.content!!.pageCount) {
            categoryGifs.addAll(loaders)
        }

        adapter = CategoryAdapter(this, categoryGifs, this)

        val categoryId = module.id

        model.refaceApp().categoryRepo[categoryId]
            .observe(activity, Observer<HomeModuleCategoryPaged> { newModule ->
                val gifLoadersToRemove =
                    if (this.module.content!!.pagesLoaded < this.module.content!!.pageCount) {
                        loaders.size
                    } else {
                        0
                    }

                module = newModule

                val newGifs = newModule.content!!.gifs
                // Old 22 items with 2 loaders and 30 new gifs: 30 - (22 - 2) = 10 gifs, inserted
                // at index 20, just before the loaders. A pull to refresh starts again from page 1
                // with fewer gifs: this row is being replaced, and nothing is inserted.
                val gifsToInsertCount =
                    module.content!!.gifs.size -
                        (adapter.gifs.size - gifLoadersToRemove)
                // Clamped at 0 because takeLast throws on a negative count.
                val gifsToInsert = newGifs.takeLast(gifsToInsertCount.coerceAtLeast(0))
                if (gifsToInsert.isNotEmpty()) {
                    val insertAt = adapter.gifs.size - gifLoadersToRemove
                    adapter.gifs.addAll(insertAt, gifsToInsert)
                    adapter.notifyItemRangeInserted(insertAt, gifsToInsert.size)
                }

                // After the last page the trailing loaders are dropped. For example, 30 gifs plus
                // 2 loaders gives notifyItemRangeRemoved(30, 2).
                if (module.content!!.pagesLoaded >= module.content!!.pageCount) {
                    // The cap keeps removeAt from running on a list shorter than the loader count.
                    val gifLoadersToRemoveCount = gifLoadersToRemove.coerceAtMost(adapter.gifs.size)
                    if (gifLoadersToRemoveCount > 0) {
                        repeat(gifLoadersToRemoveCount) {
                            // Loaders always sit at the end, because new gifs are inserted in
                            // front of them.
                            adapter.gifs.removeAt(adapter.gifs.size - 1)
                        }
                        adapter.notifyItemRangeRemoved(
                            adapter.gifs.size,
                            gifLoadersToRemoveCount
                        )
                    }
                }
                // Cleared even when an emission brings nothing new, so later scrolling can request
                // again.
                loading = false
            })
    }

    override fun bindViewHolder(holder: ModuleViewHolder) {
        // The cast holds because createUniversalViewHolder returns a CategoryViewHolder for this
        // view type.
        val viewHolder = holder as CategoryViewHolder
        val categoryId = module.id
        val titleText = module.content!!.title
        viewHolder.moduleId = categoryId.toString()
        // The same adapter is reused on every bind, so the loaded gifs survive rebinding. A fresh
        // layout manager is made each time, which is why the scroll position is restored below.
        viewHolder.view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        viewHolder.view.findViewById<TextView>(R.id.title).text = titleText
        viewHolder.view.findViewById<RecyclerView>(R.id.recycler).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)

        // Restore the saved scroll position of this category row, or start from the beginning
        val scrollStateHolder = viewHolder.scrollStateHolder
        val recyclerView = viewHolder.view.findViewById<RecyclerView>(R.id.recycler)
        // moduleId was set a few lines above, so this return is not taken here.
        val moduleId = viewHolder.moduleId ?: return
        val layoutManager = recyclerView.layoutManager ?: return
        val scrollState = scrollStateHolder.scrollStates[moduleId]
        if (scrollState != null) {
            layoutManager.onRestoreInstanceState(scrollState)
        } else {
            layoutManager.scrollToPosition(0)
        }
        scrollStateHolder.scrolledKeys.remove(moduleId)
    }

    override fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_category, parent, false)

        return CategoryViewHolder(view, viewPool, scrollStateHolder)
    }

    override fun onAnimatableSet(animatable: Animatable) {}

    override fun onCloseToEnd() {
        // This also skips when no pages remain, so loaders never trigger a request past the last
        // page.
        if (loading) return
        if (module.content!!.pagesLoaded >= module.content!!.pageCount) return

        loading = true

        val categoryId = module.id
        val categoryRepo = model.refaceApp().categoryRepo

        // The new page arrives through the observer set up in init, which inserts the gifs and
        // resets loading.
        categoryRepo.loadNextPage(categoryId)
    }

    override fun onGifClick(view: View, gif: Gif) {
        breadcrumb(CategoryModuleUI::class.java.simpleName, "gif clicked id ${gif.id}")

        activity.analytics.logEvent(
            "gif_click",
            "id" to gif.id.toString(),
            "cat_id" to module.content!!.id.toString(),
            "cat_title" to module.content!!.title
        )

        val intent = Intent(activity, SwapPrepareActivity::class.java)
        intent.putExtra("source", "doublicat")
        intent.putExtra("video.reface.apz.GIF", gif)
        intent.putExtra("category_title", module.content!!.title)
        intent.putExtra("category_id", module.content!!.id)
        activity.startActivity(intent)
    }

    companion object {
        /**
         * Two placeholder gifs with distinct negative ids that show the gifloader raw resource at
         * 512 by 272. They sit at the end of the adapter list while more pages remain.
         */
        val loaders = listOf(
            Gif(-42L, "", "", getAnyResourceUri(R.raw.gifloader).toString(), 512, 272, listOf(), null),
            Gif(
                -43L,
                "",
                "",
                getAnyResourceUri(R.raw.gifloader).toString(),
                512,
                272,
                listOf(),
                null
            )
        )
    }
}
