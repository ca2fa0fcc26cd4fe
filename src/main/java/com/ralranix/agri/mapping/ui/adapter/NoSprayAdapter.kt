/*
 * Binds each no-spray zone of a surveyed land to a row showing its id and its area in the user's
 * default area unit. The area is computed from the zone's points on each bind. The text turns red
 * for a zero or negative area; otherwise it uses the normal text colour, and in both cases the
 * primary colour while the row is selected.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.unit.AreaUnits
import java.text.NumberFormat

class NoSprayAdapter : XAdapter<SurveyLand.NoSpray, RVHolder>(R.layout.mapping_item_no_spray) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: SurveyLand.NoSpray?) {
        // Null items are skipped, so the row keeps whatever text and colours it had from its
        // previous bind.
        if (model == null) {
            return
        }

        val context = rvHolder.itemView.context

        // Views are cached in the holder; look them up again when missing or of the wrong type
        var nameView: View? = rvHolder.reusedViews.get(R.id.tv_nospray_item_name)
        if (nameView !is TextView) {
            nameView = rvHolder.itemView.findViewById(R.id.tv_nospray_item_name)
            rvHolder.reusedViews.put(R.id.tv_nospray_item_name, nameView)
        }
        val tvNosprayItemName = nameView as TextView

        var sizeView: View? = rvHolder.reusedViews.get(R.id.tv_nospray_item_size)
        if (sizeView !is TextView) {
            sizeView = rvHolder.itemView.findViewById(R.id.tv_nospray_item_size)
            rvHolder.reusedViews.put(R.id.tv_nospray_item_size, sizeView)
        }
        val tvNosprayItemSize = sizeView as TextView

        tvNosprayItemName.text = model.id.toString()
        val areaSize = MapUtils.getBoundaryAreaSizeByRecordPoint(model.points)
        val defaultUnit = AreaUnits.getDefault()
        // At most two decimals and no grouping, so 1234.567 shows as "1234.57" in the default
        // locale.
        val df = NumberFormat.getNumberInstance()
        df.maximumFractionDigits = 2
        df.isGroupingUsed = false
        tvNosprayItemSize.text = defaultUnit.format(defaultUnit.convertFromStandard(areaSize), df, 1)
        // A ColorStateList picks the first matching state set: state_selected gives the primary
        // colour, and the empty set is the fallback for every other state. The fallback is red
        // when the computed area is zero or less.
        if (areaSize <= 0) {
            tvNosprayItemSize.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(
                context.resources.getColor(R.color.mapping_primary),
                context.resources.getColor(R.color.base_color_red))))
        } else {
            tvNosprayItemSize.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(
                context.resources.getColor(R.color.mapping_primary),
                context.resources.getColor(R.color.base_color_text))))
        }
    }

}
