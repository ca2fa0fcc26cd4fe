/*
 * Formats measured distances and areas for display by converting raw standard-unit values into the
 * default length and area units from the support unit library.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.map.osmdroid.tool.MeasureData
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class MappingMeasureData : MeasureData() {
    override fun formatDistance(distance: Double): String {
        return LengthUnits.getDefault().formatFromStandard(distance).toString()
    }

    override fun formatAreaSize(areaSize: Double): String {
        return AreaUnits.getDefault().formatFromStandard(areaSize).toString()
    }
}
