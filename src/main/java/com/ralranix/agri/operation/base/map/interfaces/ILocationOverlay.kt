/*
 * Overlay contract with a read-only location and separate enable and disable pairs for orientation
 * and for location.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng

interface ILocationOverlay : IMapOverlay {

    val location: ILatLng

    fun enableOrientation()

    fun disableOrientation()

    fun enableLocation()

    fun disableLocation()
}
