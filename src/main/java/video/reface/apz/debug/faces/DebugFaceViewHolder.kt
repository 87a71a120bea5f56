/*
 * Row holder that keeps the callback each bound row sends its more-button clicks to.
 */
package video.reface.apz.debug.faces

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DebugFaceViewHolder(
    val action: DebugFaceItemAction,
    itemView: View
) : RecyclerView.ViewHolder(itemView)
