package com.xa.kit.widget.xrtk.station.interfaces

import com.dorravia.support.geo.ILatLng

/** The phone's own position on the map. */
interface IMyLocationOverlay {
    var position: ILatLng
}
