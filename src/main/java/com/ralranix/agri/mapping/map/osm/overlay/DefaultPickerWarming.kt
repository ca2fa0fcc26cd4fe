/*
 * Fallback warning check: ignores every point it is given and never warns.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import com.dorravia.support.geo.LatLng

class DefaultPickerWarming : IPickerWarming {
    override fun isWarming(): Boolean {
        return false
    }

    override fun setPoints(points: List<LatLng>) {

    }
}
