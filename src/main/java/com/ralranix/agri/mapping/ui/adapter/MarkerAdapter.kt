package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SurveyLand

/**
 * Each marker row shows only the marker id.
 */
class MarkerAdapter : XAdapter<SurveyLand.Marker, RVHolder> (R.layout.mapping_item_marker) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: SurveyLand.Marker?) {
        // reuse the cached view when it has the expected type, otherwise look it up and cache it
        val tvMarker = (rvHolder.reusedViews.get(R.id.tv_v4_item_marker_name) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_v4_item_marker_name)
                .also { rvHolder.reusedViews.put(R.id.tv_v4_item_marker_name, it) } as TextView
        // A null model shows the text "null".
        tvMarker.text = "${model?.id}"

    }
}
