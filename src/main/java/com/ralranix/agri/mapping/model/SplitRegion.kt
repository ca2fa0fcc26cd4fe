/*
 * Mutable holder for one region's outline points, reference lines, optional start-to-end line,
 * area and enabled flag.
 */
package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.ILatLng

class SplitRegion {

    var id: Long = 0

    data class DirectLine(val start: ILatLng, val end: ILatLng)

    val refLines = mutableListOf<SurveyLand.RefLine>()
    val points = arrayListOf<ILatLng>()
    var directLine: DirectLine? = null
    var areaSize: Double = .0
    var isEnable: Boolean = true

}
