/*
 * Binds each Row onto an item layout whose root is a LinearLayout holding one TextView per column,
 * copying text, size and color, or hiding cells marked invisible. Views are matched to cells by
 * child index, so the layout's child order must follow the row's cell order.
 */
package com.ralranix.agri.operation.component.uav.detail.util

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TableAdapter(layoutResId: Int) : BaseQuickAdapter<Row, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: Row?) {
        if (helper != null && item != null) {
            val container = helper.itemView as? LinearLayout ?: return
            // A row whose cell count differs from the child count is skipped entirely, so a
            // recycled view keeps whatever it showed before.
            if (container.childCount != item.cells.size) {
                return
            }
            repeat(container.childCount) {
                if (it < 0 || it >= item.cells.size) {
                    return
                }
                val cell = item.cells[it]
                // Children that are not TextViews are left untouched.
                val textView = container.getChildAt(it) as? TextView
                if (textView != null) {
                    if (cell.textVisible) {
                        textView.visibility = View.VISIBLE
                        textView.text = cell.text
                        textView.textSize = cell.textSize
                        textView.setTextColor(cell.textColor)
                    } else {
                        textView.visibility = View.GONE
                    }
                }
            }
        }
    }
}
