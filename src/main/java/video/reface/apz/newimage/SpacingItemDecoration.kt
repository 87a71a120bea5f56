/*
 * Adds grid gaps only on the left and top of items, skipping the first column and first row, so
 * gaps fall between cells.
 */
package video.reface.apz.newimage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    val spanCount: Int,
    val spacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val lp = view.layoutParams as GridLayoutManager.LayoutParams
        val isFirstColumn = lp.spanIndex == 0
        val position: Int = lp.viewLayoutPosition
        val itemCount = parent.adapter!!.itemCount
        // Treats each item as one span, so spanCount 3 puts positions 0 to 2 in the top row.
        val isFirstRow = position < spanCount

        outRect.set(
            if (isFirstColumn) 0 else spacing,
            if (isFirstRow) 0 else spacing,
            0,
            0
        )
    }
}
