/*
 * Overlay contract fed a UAV position, a home position, a HomePointTarget list, a nullable
 * obstacle list and a boolean flag, each set separately.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.dorravia.support.geo.ILatLng

interface IGoHomeOverlay : IMapOverlay {
    fun setUav(uav: ILatLng)

    fun setHome(home: ILatLng)

    fun setHomePoints(homePoints: List<HomePointTarget>)

    var obslatcles: List<IObstacle>?

    var isBomb: Boolean
}
