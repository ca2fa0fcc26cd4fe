/*
 * Renders a selectable list of indicator colours. Each row shows the colour's name and tints a
 * swatch with that colour.
 */
package com.ralranix.agri.operation.component.uav.uavmanager

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.uav.util.IndicatorColor
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter

class ColorListAdapter : AbstractSelectAdapter<Any?>(R.layout.operation_item_selecter_color) {

    fun bind(helper: BaseViewHolder, item: Int, isSelected: Boolean) {
        helper.setText(R.id.tv_text, IndicatorColor.getColorStringResId(item))
        val imageView = helper.getView<ImageView>(R.id.iv_color)
        // The swatch's background must be a GradientDrawable, or this cast throws.
        val drawable = imageView.background as GradientDrawable
        drawable.setColor(IndicatorColor.getColor(item))
    }
    /**
     * Items arrive untyped. A Number is narrowed to an Int colour index, and any other item throws
     * ClassCastException.
     */
    override fun bind(holder: BaseViewHolder,o: Any?, isSelected: Boolean) {
        bind(holder,(o as Number).toInt(),isSelected)
    }
}
