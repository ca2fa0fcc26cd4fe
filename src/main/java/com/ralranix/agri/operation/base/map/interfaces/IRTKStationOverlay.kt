/*
 * Overlay contract fed a list of Station values, whose type is nested in the osmdroid
 * RTKStationOverlay.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.RTKStationOverlay

interface IRTKStationOverlay : IMapOverlay {

    fun setStationList(stationList: List<RTKStationOverlay.Station>)
}
