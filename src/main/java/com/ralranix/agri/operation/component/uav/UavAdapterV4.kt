/*
 * Binds each Uav into a selectable list row. The row shows a one-based index and the name, with
 * text dimmed when neither of the UAV's two links is online, plus state, warning, battery and
 * signal icons chosen by MultUavTaskUtil. setSpanCount resizes an attached grid so that all items
 * sit in a single row.
 */
package com.ralranix.agri.operation.component.uav

import android.graphics.Color

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.extension.setSelected
import com.ralranix.agri.operation.component.uav.util.MultUavTaskUtil
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.GridSpacingItemDecoration

class UavAdapterV4 : AbstractSelectAdapter<Uav>(R.layout.operation_item_uav_selector) {


    override fun bind(vh: BaseViewHolder, item: Uav, isSelected: Boolean) {

        // Reads the link status for indices 1 and 2. The text stays dark if either one is online.
        val uhfLinkStatus = item.getLinkStatus(1)
        val rcLinkStatus = item.getLinkStatus(2)

        if (uhfLinkStatus.isOnLine()) {
            vh.setTextColor(R.id.tv_index, Color.parseColor("#FF333333"))
            vh.setTextColor(R.id.tv_name, Color.parseColor("#FF333333"))
        } else if (rcLinkStatus.isOnLine()) {
            vh.setTextColor(R.id.tv_index, Color.parseColor("#FF333333"))
            vh.setTextColor(R.id.tv_name, Color.parseColor("#FF333333"))
        } else {
            vh.setTextColor(R.id.tv_index, Color.parseColor("#ffd8d8d8"))
            vh.setTextColor(R.id.tv_name, Color.parseColor("#ffd8d8d8"))
        }
        // Positions are zero-based, so the first row shows "[1]".
        vh.setText(R.id.tv_index, "[" + (vh.adapterPosition + 1) + "]")
                .setSelected(R.id.tv_index, isSelected)
        vh.setText(R.id.tv_name, item.name)
                .setSelected(R.id.tv_name, isSelected)

        vh.setImageResource(R.id.iv_statue, MultUavTaskUtil.getUavStatueImg(item))
        vh.setVisible(R.id.iv_warning, isAbnormal(item))

        vh.setImageResource(R.id.iv_battery, MultUavTaskUtil.getUavBatteryImg(item))
        vh.setImageResource(R.id.iv_signal, MultUavTaskUtil.getUavSignalImg(item))
    }

    private fun isAbnormal(uav: Uav): Boolean {
        return MultUavTaskUtil.isUavAbnormal(uav)
    }

    /**
     * Does nothing until the adapter is attached to a RecyclerView. It sets the span count to the
     * item count, so 3 items give 3 columns in one row. Zero items are skipped because a
     * GridLayoutManager cannot take a span count below 1. Only the first item decoration is
     * checked for spacing.
     */
    fun setSpanCount() {
        val recyclerView = this.recyclerView ?: return

        if (recyclerView.layoutManager is GridLayoutManager && this.itemCount > 0) {
            (recyclerView.layoutManager as GridLayoutManager).spanCount = this.itemCount
        }

        if (recyclerView.itemDecorationCount > 0) {
            val itemDecoration = recyclerView.getItemDecorationAt(0)
            if (itemDecoration is GridSpacingItemDecoration) {
                itemDecoration.spanCount = this.itemCount
            }
        }
    }
}
