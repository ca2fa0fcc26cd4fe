/*
 * Overlay contract around a Uav with a settable target coordinate, separate show toggles for home,
 * target and takeoff, and nullable click and long-click listeners.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.map.core.OnOverlayClickListener
import com.ralranix.agri.operation.base.map.core.OnOverlayLongClickListener
import com.ralranix.agri.operation.base.model.uav.Uav

interface IUavOverlay : IMapOverlay {

    fun setTarget(lat: Double, lng: Double)

    var uav: Uav

    /**
     * OnOverlayClickListener returns a Boolean, while the long-click listener returns nothing.
     */
    fun setOnOverlayClickListener(listener: OnOverlayClickListener?)

    fun setOnOverlayLongClickListener(listener: OnOverlayLongClickListener?)

    fun setShowHome(showHome: Boolean)

    fun setShowTarget(showTarget: Boolean)

    fun setShowTakeOff(showTakeOff: Boolean)

}
