/*
 * Holds a settable position and bearing and hands them out through the POI interface, with a fixed
 * id and both support flags reported as false.
 */
package com.ralranix.agri.operation.base.map.util.poi

import com.ralranix.agri.operation.base.interfaces.POI
import com.dorravia.support.geo.LatLng

class LocationPoi: POI {


    var position: LatLng? =null

    var bear=0.0

    override fun getPOIPosition() = position


    override fun getPOIBearing():Double {
        return bear
    }

    override fun getPoiId(): String {
        return "A2"
    }

    override fun isBearingSupported(): Boolean {
        return false
    }

    override fun isPositionSupported(): Boolean {
        return false
    }

}
