/*
 * Binds one SurveyLand.Record to each row of the spot list: the record id as the name, and the
 * extent radius and center altitude formatted in the default length unit. A missing radius or
 * altitude shows a shared error string in red, and a present one uses the normal text color. Row
 * views are found through a per-holder cache instead of a fresh lookup on every bind.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.unit.LengthUnits

internal class SpotAdapter : XAdapter<SurveyLand.Record, RVHolder>(R.layout.mapping_item_spot) {

    // Looks the view up in the holder's cache first and caches it after a miss
    private inline fun <reified T : View> RVHolder.findReusedView(id: Int): T {
        // The cache is keyed by view id. A cached entry of a different view type counts as a miss,
        // and it is overwritten with the result of findViewById.
        var view = reusedViews[id]
        if (view == null || view !is T) {
            view = itemView.findViewById<View>(id)
            reusedViews.put(id, view)
        }
        return view as T
    }

    /**
     * The model is nullable, and every value is read through safe calls. A null model or a null
     * extends therefore falls into the error branches for both radius and altitude.
     */
    override fun fillData(rvHolder: RVHolder, position: Int, model: SurveyLand.Record?) {
        val nameTv = rvHolder.findReusedView<TextView>(R.id.tv_item_spot_name)
        val radiusTv = rvHolder.findReusedView<TextView>(R.id.tv_item_spot_radius)
        val altTv = rvHolder.findReusedView<TextView>(R.id.tv_item_spot_alt)

        val radius = model?.extends?.radius
        val alt = model?.extends?.center?.alt

        val unit = LengthUnits.getDefault()

        nameTv.text = model?.id.toString()

        // The same error string serves both radius and altitude, so the two columns read the same
        // when data is missing.
        val errorText = nameTv.resources.getString(R.string.operation_common_error)
        radiusTv.text = if (radius == null) {
            errorText
        } else {
            unit.format(radius)
        }

        // The color is set on every bind, not just on error, because holders are reused. Otherwise
        // a red color left from an earlier row would stay on a valid one.
        radiusTv.setTextColor(
            radiusTv.resources.getColor(
                if (radius == null) {
                    R.color.base_color_red
                } else {
                    R.color.base_color_text
                }
            )
        )
        // An altitude below Int.MIN_VALUE counts as invalid
        altTv.text = if (alt == null || alt < Int.MIN_VALUE) {
            errorText
        } else {
            unit.format(alt)
        }

        altTv.setTextColor(
            altTv.resources.getColor(
                if (alt == null || alt < Int.MIN_VALUE) {
                    R.color.base_color_red
                } else {
                    R.color.base_color_text
                }
            )
        )

    }

}
