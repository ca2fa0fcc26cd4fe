/*
 * Formats measured distances and areas for display by converting them from standard units into the
 * default length and area units and turning the result into a string.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.map.osmdroid.tool.MeasureData
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class MapMeasureData : MeasureData() {
    override fun formatDistance(distance: Double): String =
        LengthUnits.getDefault()
            .formatFromStandard(distance).toString()

    override fun formatAreaSize(areaSize: Double): String =
        AreaUnits.getDefault()
            .formatFromStandard(areaSize).toString()
}
