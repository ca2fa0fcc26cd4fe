/*
 * Binds split land regions into rows that show a "#"-prefixed id and the region's area in the
 * default area unit.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.widget.TextView
import android.view.View
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SplitRegion
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit

class LandRegionAdapter : XAdapter<SplitRegion, RVHolder> (R.layout.mapping_item_land_region){

    /**
     * Looked up once, when the adapter is built, and reused for every row it binds.
     */
    private val areaSizeUnits: Unit = AreaUnits.getDefault()

    override fun fillData(rvHolder: RVHolder, position: Int, model: SplitRegion?) {
        // reuse the cached view when it has the expected type, otherwise look it up and cache it
        val tvId = (rvHolder.reusedViews.get(R.id.tv_item_land_region_id) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_land_region_id)
                .also { rvHolder.reusedViews.put(R.id.tv_item_land_region_id, it) } as TextView
        val tvAreaSize = (rvHolder.reusedViews.get(R.id.tv_item_land_region_area_size) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_land_region_area_size)
                .also { rvHolder.reusedViews.put(R.id.tv_item_land_region_area_size, it) } as TextView
        // A null model shows "#null" for the id and formats an area of 0.0.
        tvId.text = "#${model?.id}"
        tvAreaSize.text = areaSizeUnits.formatFromStandard(model?.areaSize?:0.0)

    }
}
