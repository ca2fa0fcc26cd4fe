package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.LatLng

/**
 * Where the boundary crosses a shape of the land: id and type name the shape it crosses.
 */
class CrossPoint : LatLng() {
    var id: String = ""
    var type: Int = 0
}
