/*
 * Formats measured area and distance for the map measure tool by converting each standard-unit
 * value with the default area or length unit.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.map.osmdroid.tool.MeasureData
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

/**
 * 测量数据：面积/距离格式化
 */
class LandMeasureData : MeasureData() {
    override fun formatAreaSize(areaSize: Double): String {
        val value = AreaUnits.getDefault().formatFromStandard(areaSize)
        return "$value"
    }

    override fun formatDistance(distance: Double): String {
        return "${LengthUnits.getDefault().formatFromStandard(distance)}"
    }
}
