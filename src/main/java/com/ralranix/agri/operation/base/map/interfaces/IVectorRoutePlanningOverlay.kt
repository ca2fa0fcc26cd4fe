/*
 * Overlay contract where a replaceable Data holder carries route, takeoff, home, lands and a
 * VectorRoute.Option, and selection changes report one index with the full selected-index list.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IVectorRoutePlanningOverlay : IMapOverlay {

    /**
     * Requires a MutableList, though the listener reports selections as a read-only List.
     */
    fun setSelectedIndexes(indexes: MutableList<Int>)

    fun setOnVectorSelectedChangedListener(listener: OnVectorSelectedChangedListener?)

    interface OnVectorSelectedChangedListener {
        fun onVectorSelected(index: Int, selectedIndexes: List<Int>)
    }

    var data: Data

    class Data {
        var route: Route<*>? = null

        var takeOff: ILatLng = LatLng()

        var home: ILatLng = LatLng()

        /**
         * Starts from a default VectorRoute.Option instead of null, unlike route.
         */
        var option: VectorRoute.Option = VectorRoute.Option()

        var lands: List<ILand> = java.util.ArrayList()
    }

}
