/*
 * Adds spacing around every item of a staggered grid. Items in the first spanCount positions get
 * horizontalMargin on the left instead, and items in the last spanCount positions get it on the
 * right.
 */
package video.reface.apz.home.category

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

@Suppress("SameParameterValue")
internal class SpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val horizontalMargin: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val lp = view.layoutParams
        // The layout manager must be a StaggeredGridLayoutManager, or this cast throws.
        val position = (lp as StaggeredGridLayoutManager.LayoutParams).viewLayoutPosition

        val itemCount = parent.adapter!!.itemCount

        val isStart = position < spanCount
        // Example: with 10 items and spanCount 2, positions 0–1 are start and positions 8–9 are
        // end.
        val isEnd = position >= itemCount - spanCount

        outRect.set(
            if (isStart) horizontalMargin else spacing,
            spacing,
            if (isEnd) horizontalMargin else spacing,
            spacing
        )
    }
}
