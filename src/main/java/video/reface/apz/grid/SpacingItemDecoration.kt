package video.reface.apz.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even gaps of spacing px between the cells of a vertical staggered grid of spanCount columns and
 * at its outer edges: each column takes its share of the gaps to its left and right, the first
 * row gets the gap above it, every cell the gap below it.
 */
class SpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val column = if (lp.spanIndex >= 0) lp.spanIndex else 0
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        outRect.top = if (lp.viewLayoutPosition < spanCount) spacing else 0
        outRect.bottom = spacing
    }
}
