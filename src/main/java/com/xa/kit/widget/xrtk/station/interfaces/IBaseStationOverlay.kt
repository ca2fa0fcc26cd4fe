package com.xa.kit.widget.xrtk.station.interfaces

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

/** The base station drawn on the map: its name under its icon at its position. */
interface IBaseStationOverlay {
    var data: Data

    class Data(var name: String? = null, var position: ILatLng = LatLng())
}
