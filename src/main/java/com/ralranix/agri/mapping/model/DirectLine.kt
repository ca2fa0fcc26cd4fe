/*
 * Holds two endpoints as a mutable line segment whose clone gets its own endpoint objects.
 */
package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

data class DirectLine(var start: ILatLng, var end: ILatLng) : Cloneable {
    public override fun clone(): DirectLine {
        // The shallow clone shares the endpoints, so both are rebuilt as new LatLng values, which
        // copy only latitude and longitude.
        return (super.clone() as DirectLine).apply {
            this.start = LatLng(start.latitude, start.longitude)
            this.end = LatLng(end.latitude, end.longitude)
        }
    }
}
