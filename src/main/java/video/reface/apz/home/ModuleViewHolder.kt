/*
 * Base holder for home rows, with an optional unbind hook on recycle.
 */
package video.reface.apz.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun unbind() {}
}
