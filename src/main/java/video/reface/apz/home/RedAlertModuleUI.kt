/*
 * Home row that shows a single text message in the red-alert layout, under view type 42.
 */
package video.reface.apz.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import video.reface.apz.R

class RedAlertModuleUI(override val id: Long, val message: String) : ModuleUI {
    override val itemViewType = 42

    /**
     * Writes this instance's message, also into a holder another alert created.
     */
    override fun bindViewHolder(holder: ModuleViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.message).text = message
    }

    override fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_red_alert, parent, false)

        // bindViewHolder later writes the bound instance's message over this text.
        v.findViewById<TextView>(R.id.message).text = message

        return object : ModuleViewHolder(v) {}
    }
}
