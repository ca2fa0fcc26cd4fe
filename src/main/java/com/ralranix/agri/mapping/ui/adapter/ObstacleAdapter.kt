/*
 * Binds each obstacle of a surveyed land to a row showing its id and its area, computed from the
 * obstacle's points on each bind. Small areas are always shown in square metres and larger ones in
 * the user's default area unit. The colour rules match the no-spray list: red for zero or negative
 * area, the normal text colour otherwise, and the primary colour when the row is selected.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.unit.AreaUnits

class ObstacleAdapter : XAdapter<SurveyLand.Obstacle, RVHolder>(R.layout.mapping_item_obstacle) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: SurveyLand.Obstacle?) {
        // Null items leave the recycled row untouched.
        if (model == null) {
            return
        }

        val context = rvHolder.itemView.context

        // Views are cached in the holder; look them up again when missing or of the wrong type
        var nameView: View? = rvHolder.reusedViews.get(R.id.tv_item_barrier_name)
        if (nameView !is TextView) {
            nameView = rvHolder.itemView.findViewById(R.id.tv_item_barrier_name)
            rvHolder.reusedViews.put(R.id.tv_item_barrier_name, nameView)
        }
        val tvItemBarrierName = nameView as TextView

        var sizeView: View? = rvHolder.reusedViews.get(R.id.tv_item_barrier_size)
        if (sizeView !is TextView) {
            sizeView = rvHolder.itemView.findViewById(R.id.tv_item_barrier_size)
            rvHolder.reusedViews.put(R.id.tv_item_barrier_size, sizeView)
        }
        val tvItemBarrierSize = sizeView as TextView

        var moreView: View? = rvHolder.reusedViews.get(R.id.ib_item_barrier_more)
        if (moreView !is ImageButton) {
            moreView = rvHolder.itemView.findViewById(R.id.ib_item_barrier_more)
            rvHolder.reusedViews.put(R.id.ib_item_barrier_more, moreView)
        }
        val ibItemBarrierMore = moreView as ImageButton

        tvItemBarrierName.text = model.id.toString()
        val areaSize = MapUtils.getBoundaryAreaSizeByRecordPoint(model.points)
        val defaultUnit = AreaUnits.getDefault()
        // areaSize is passed unchanged to AreaUnits.M2, so it is in square metres here. For
        // example, 500 stays "m²" even when the default unit differs, while 1000 is converted into
        // the default unit.
        val text = if (areaSize > 700) {
            // 大于700 平方米
            defaultUnit.formatFromStandard(areaSize)
        } else {
            AreaUnits.M2.format(areaSize)
        }
        tvItemBarrierSize.text = text
        // Zero or negative areas get red unselected text; the selected state always uses the
        // primary colour.
        if (areaSize <= 0) {
            tvItemBarrierSize.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(
                context.resources.getColor(R.color.mapping_primary),
                context.resources.getColor(R.color.base_color_red))))
        } else {
            tvItemBarrierSize.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(
                context.resources.getColor(R.color.mapping_primary),
                context.resources.getColor(R.color.base_color_text))))
        }
    }
}
