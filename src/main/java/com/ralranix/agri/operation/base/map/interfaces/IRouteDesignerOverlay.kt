/*
 * Overlay contract with no setters: inputs go through the fixed data holder's mutable fields, and
 * update takes no arguments, so the fields are written before it is called.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.Route
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IRouteDesignerOverlay : IMapOverlay {

    fun update()

    val data: Data

    fun reset()

    class Data {
        var route: Route<*>? = null

        var routeType: Int = 0

        var takeOff: ILatLng = LatLng()

        var home: ILatLng = LatLng()

        var lands: List<ILand> = java.util.ArrayList()
    }

}
