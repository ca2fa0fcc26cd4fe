/*
 * Adapts a list of WarningGroup objects to a grouped RecyclerView. Each group gets a header with
 * its title and one row per item message. There are no footers. Any change to the list, through
 * the setter or addGroup, triggers a full changeDataSet refresh. Headers of hidden or empty groups
 * are kept but shrunk to zero size.
 */
package com.ralranix.agri.operation.component.problem.warningboard

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.ralranix.agri.operation.R

class WarningStackAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

    /**
     * Assigning a new list refreshes everything. Changing the current list in place does not
     * refresh until changeDataSet runs.
     */
    var groups = ArrayList<WarningGroup>()
        set(value) {
            field = value
            changeDataSet()
        }

    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * This indexes groups directly, so groupPosition must be below groups.size.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return groups[groupPosition].items.size
    }

    /**
     * Every group reports a header, even hidden ones, so positions stay stable. Hiding happens in
     * onBindHeaderViewHolder instead.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.main_warning_stack_group
    }

    /**
     * Never used, since hasFooter is always false.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.main_warning_stack_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val group = groups[groupPosition]
        val title = group.title
        // An invisible group that still has items loses only its header here. Its child rows are
        // still counted and bound.
        if (group.visible && group.items.isNotEmpty()) {
            holder.setText(R.id.tv_title, title)
            // Holders are recycled, so a header collapsed for another group must get its full size
            // and visibility back.
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.itemView.visibility = View.VISIBLE
            Log.d("DEBUG","visible ViewHolder")
        } else {
            // Collapse the header of a hidden or empty group
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.width = 0
            params.height = 0
            holder.itemView.visibility = View.GONE
            Log.d("DEBUG","gone ViewHolder")
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        // Every item must be a Warning, or this throws ClassCastException.
        val mItem = groups[groupPosition].items[childPosition]
        holder.setText(R.id.tv_message, mItem.message)
    }

    /**
     * Appends to the current list, then refreshes all rows.
     */
    fun addGroup(group: WarningGroup) {
        this.groups.add(group)
        changeDataSet()
    }
}
