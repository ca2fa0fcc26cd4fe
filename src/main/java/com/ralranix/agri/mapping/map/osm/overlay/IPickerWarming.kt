/*
 * Contract: callers pass picked points, then ask whether they warrant a warning.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import com.dorravia.support.geo.LatLng

interface IPickerWarming {
    fun setPoints(points: List<LatLng>)

    fun isWarming(): Boolean
}
