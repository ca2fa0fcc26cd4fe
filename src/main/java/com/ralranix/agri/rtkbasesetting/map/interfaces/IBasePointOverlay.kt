package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

/** Stored base points (surveyed station positions) drawn on the map with their names. */
interface IBasePointOverlay {
    var list: MutableList<BasePoint>

    class BasePoint(var name: String? = null, var position: ILatLng = LatLng())
}
