package video.reface.apz.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import video.reface.apz.R

class RedAlertModuleUI(override val id: Long, val message: String) : ModuleUI {
    override val itemViewType = 42

    /**
     * Nothing to bind, because the message is written once when the view is created.
     */
    override fun bindViewHolder(holder: ModuleViewHolder) {}

    override fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_red_alert, parent, false)

        // Holders of type 42 show the message of the instance that created them, even when reused
        // for another instance.
        v.findViewById<TextView>(R.id.message).text = message

        return object : ModuleViewHolder(v) {}
    }
}
