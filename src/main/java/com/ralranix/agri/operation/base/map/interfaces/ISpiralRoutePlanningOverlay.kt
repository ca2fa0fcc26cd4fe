/*
 * Overlay contract where a replaceable Data holder carries route, takeoff, home and lands, and
 * selection changes report one index with the full selected-index list.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.Route
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface ISpiralRoutePlanningOverlay : IMapOverlay {

    fun setSelectedIndexes(indexes: MutableList<Int>)

    fun setOnSpiralSelectedChangedListener(listener: OnSpiralSelectedChangedListener?)

    interface OnSpiralSelectedChangedListener {
        fun onSpiralSelected(index: Int, selectedIndexes: List<Int>)
    }

    var data: Data

    /**
     * Defaults are a null route, new LatLng points and an empty ArrayList, so only route needs a
     * null check.
     */
    class Data {
        var route: Route<*>? = null

        var takeOff: ILatLng=LatLng()

        var home: ILatLng=LatLng()

        var lands: List<ILand> = java.util.ArrayList()
    }

}
