/*
 * Host contract that exposes a mutable map from each Uav to its UavMapOverlayGroup.
 */
package com.ralranix.agri.operation.base.delegate

import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.model.uav.Uav

interface IHomeDelegate {
    val uavMapOverlays : MutableMap<Uav, UavMapOverlayGroup>
}
