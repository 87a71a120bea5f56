/*
 * Shows the home header module, which has a fixed view type of 0. Its view holder's date label
 * shows the current date as weekday, month name and day in the US locale, converted to upper case.
 * bindViewHolder does nothing, so the label keeps the date from when the holder was created.
 */
package video.reface.apz.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import video.reface.apz.R

class HeaderModuleUI(override val id: Long) : ModuleUI {

    override val itemViewType: Int
        get() = 0

    override fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_header, parent, false)

        val date = SimpleDateFormat("EEEE, MMMM d", Locale.US).format(Date())
        view.findViewById<TextView>(R.id.date).text = date.uppercase(Locale.US)

        // The holder is an empty anonymous subclass wrapping the inflated view.
        return object : ModuleViewHolder(view) {}
    }

    override fun bindViewHolder(holder: ModuleViewHolder) {

    }
}
