/*
 * Map overlay contract exposing a nullable, writable RtkData base station.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.model.uav.RtkData

interface IBaseStationOverlay : IMapOverlay {
    var baseStation: RtkData?
}
