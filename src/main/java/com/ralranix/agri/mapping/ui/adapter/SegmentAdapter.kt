/*
 * Binds each survey record (a segment) to a row showing its id, its point count with a suffix
 * label, and its length in the user's default length unit. The unit and the number formatter are
 * created once per adapter and shared by every bind. Zero or negative lengths color both the
 * length and count text red; otherwise both use a selection-aware colour list.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.unit.LengthUnits
import java.text.NumberFormat
import java.util.Locale

class SegmentAdapter : XAdapter<SurveyLand.Record, RVHolder>(R.layout.mapping_item_segment) {


    /**
     * The default unit is read once at construction, so this adapter keeps using it even if the
     * default changes later.
     */
    private val defaultLengthUnit = LengthUnits.getDefault()
    /**
     * One decimal, no grouping, so 12.34 shows as "12.3" and 1500.0 as "1500".
     */
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance()
    init {
        numberFormat.maximumFractionDigits = 1
        numberFormat.isGroupingUsed = false
    }


    override fun fillData(rvHolder: RVHolder, position: Int, model: SurveyLand.Record?) {


        val context = rvHolder.itemView.context

        // A null record binds nothing and the row keeps its previous content.
        model ?.let {
            // Views are cached in the holder; look them up again when missing or of the wrong type
            var nameView: View? = rvHolder.reusedViews.get(R.id.tv_leg_item_name)
            if (nameView !is TextView) {
                nameView = rvHolder.itemView.findViewById(R.id.tv_leg_item_name)
                rvHolder.reusedViews.put(R.id.tv_leg_item_name, nameView)
            }
            val tvLegItemName = nameView as TextView

            var lengthView: View? = rvHolder.reusedViews.get(R.id.tv_leg_item_length)
            if (lengthView !is TextView) {
                lengthView = rvHolder.itemView.findViewById(R.id.tv_leg_item_length)
                rvHolder.reusedViews.put(R.id.tv_leg_item_length, lengthView)
            }
            val tvLegItemLength = lengthView as TextView

            var numView: View? = rvHolder.reusedViews.get(R.id.tv_leg_item_num)
            if (numView !is TextView) {
                numView = rvHolder.itemView.findViewById(R.id.tv_leg_item_num)
                rvHolder.reusedViews.put(R.id.tv_leg_item_num, numView)
            }
            val tvLegItemNum = numView as TextView

            val id = it.id
            val nun = it.points.size
            val length = it.extends.length

            tvLegItemName.text = id.toString()
            // A fixed locale keeps the %d count in ASCII digits; 5 points gives " / 5" followed by
            // the segment-count label.
            tvLegItemNum.text = String.format(Locale.CHINA, " / %d%s", nun, context.getString(R.string.mapping_survey_segment_num))
            tvLegItemLength.text = defaultLengthUnit.format(defaultLengthUnit.convertFromStandard(length), numberFormat, 1)
            // The red here is a single colour with no selected state, unlike the ColorStateList
            // branch below, where the primary colour applies while the row is selected.
            if (length <= 0) {
                tvLegItemLength.setTextColor(context.resources.getColor(R.color.base_color_red))
                tvLegItemNum.setTextColor(context.resources.getColor(R.color.base_color_red))
            } else {
                val colorList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(
                    context.resources.getColor(R.color.mapping_primary),
                    context.resources.getColor(R.color.base_color_text)))
                tvLegItemLength.setTextColor(colorList)
                tvLegItemNum.setTextColor(colorList)
            }

        }
    }
}
