/*
 * A plain holder for one tap-and-go move: state starts at 0, and both start and target start at
 * latitude 0, longitude 0.
 */
package com.ralranix.agri.operation.component.uav.mission.tapandgo

import com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo.ITapAndGoModel
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class TapAndGoModel : ITapAndGoModel {
    override var state: Int = 0
    override var start: ILatLng = LatLng(0.0, 0.0)
    override var target: ILatLng = LatLng(0.0, 0.0)
}
