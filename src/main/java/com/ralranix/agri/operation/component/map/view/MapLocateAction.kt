/*
 * Opens a locate popup anchored on the locate button inside the map widgets, with four camera
 * actions: jump to or follow the current UAV, and jump to or follow the user's own position
 * marker.
 */
package com.ralranix.agri.operation.component.map.view

import android.view.View
import com.ralranix.agri.map.osmdroid.SimpleMapWidgets
import com.ralranix.agri.map.osmdroid.widget.MapLocatePopup
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.UavManager
import com.dorravia.support.geo.LatLng

class MapLocateAction(
    private val fragment: MapFragment
) : () -> Unit {
    override fun invoke() {
        MapLocatePopup()
            .addItem(1, R.drawable.ic_map_uav_online) {
                // Items 1 and 2 do nothing when no UAV is current.
                UavManager.currentUav?.let {
                    fragment.mapCameraTool.moveTo(it)
                }
            }
            .addItem(2, R.drawable.ic_map_uav_location) {
                UavManager.currentUav?.let {
                    // POIChange is called before track, the same order item 4 uses for the user
                    // marker.
                    fragment.mapCameraTool.POIChange(it)
                    fragment.mapCameraTool.track(it)
                }
            }
            .addItem(3, R.drawable.base_ic_person_location) {
                KitUtil.showToast("Locate Me")
                // The marker moves only when the location service has a location; otherwise only
                // the toast shows.
                LocationService.instance.location?.let { location ->
                    fragment.mePoi.position = LatLng(
                        location.latitude,
                        location.longitude
                    )
                    fragment.mapCameraTool.moveTo(fragment.mePoi)
                }
            }
            .addItem(4, R.drawable.ic_map_person_location) {
                // Follows the marker at whatever position it last received, which item 3 updates.
                fragment.mapCameraTool.POIChange(fragment.mePoi)
                fragment.mapCameraTool.track(fragment.mePoi)
            }.show(
                fragment.view!!.findViewById<SimpleMapWidgets>(R.id.map_widgets)
                    .findViewById<View>(R.id.btn_locate)
            )
    }
}
