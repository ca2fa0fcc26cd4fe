/*
 * Shows paged land records through LandViewHolder, which this adapter creates itself and connects
 * to the base adapter's touch listener. Each full bind pushes the shared selector's mode, the land
 * data and the row's selected state into the holder, while a payload bind refreshes only the data.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XPageAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.ui.adapter.viewHolder.LandViewHolder

class LandAdapter :
    XPageAdapter<Land, RVHolder>(R.layout.mapping_item_land, ROUTE_COMPARATOR) {

    /**
     * Binds from getItem(position) rather than from the model parameter; the safe casts skip any
     * holder that is not a LandViewHolder.
     */
    override fun fillData(rvHolder: RVHolder, position: Int, model: Land?) {
        (rvHolder as? LandViewHolder)?.setSelectMode(selector.selectMode)
        (rvHolder as? LandViewHolder)?.bind(getItem(position))
        (rvHolder as? LandViewHolder)?.setSelected(selector.isSelected(position))
    }

    fun setSelectedMode(mode: Int) {
        selector.selectMode = mode
    }

    /**
     * Any non-empty payload means a partial update: only the data is rebound, and the selection
     * mode and highlight stay as they are. The hard cast holds because onCreateViewHolder only
     * ever builds LandViewHolder.
     */
    override fun onBindViewHolder(holder: RVHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val data = getItem(position)
            (holder as LandViewHolder).bind(data)
            return
        }
        onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVHolder {
        val holder = LandViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.mapping_item_land,
                parent,
                false
            )
        )
        holder.setOnItemTouchEventListener(getOnItemTouchEventListener())
        return holder
    }

    companion object {
        val ROUTE_COMPARATOR = object : DiffUtil.ItemCallback<Land>() {
            override fun areItemsTheSame(oldItem: Land, newItem: Land): Boolean =
                oldItem.fieldGuid == newItem.fieldGuid


            // Always false, so every land matched by fieldGuid is reported as changed and rebound
            // on each list diff.
            override fun areContentsTheSame(oldItem: Land, newItem: Land): Boolean = false
        }
    }
}
