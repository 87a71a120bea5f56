/*
 * Contract for a home-screen row: stable id, view type, holder creation and binding.
 */
package video.reface.apz.home

import android.view.ViewGroup

interface ModuleUI {
    val id: Long
    val itemViewType: Int
    fun bindViewHolder(holder: ModuleViewHolder)
    fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder
}
