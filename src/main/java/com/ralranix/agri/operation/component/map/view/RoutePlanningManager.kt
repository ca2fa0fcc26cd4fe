/*
 * Keeps one planning state per UAV serial in a shared map and turns open or combine requests into
 * CreateRouteEvent posts on the Bus. Both request methods create the entry on first use before
 * posting. Only requestOpen changes the stored lands and design flag, and close clears that flag
 * for every entry.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.model.uav.Uav

object RoutePlanningManager {
    /**
     * Per-UAV record. reset empties lands and blanks uavSn but leaves isDesignMode as it is.
     */
    class DevicePlanningState {
        var isDesignMode = false
        var uavSn = ""
        var lands: MutableList<String> = ArrayList<String>()
        fun reset() {
            lands.clear()
            uavSn = ""
        }
    }

    var hashMap: HashMap<String, DevicePlanningState> = HashMap()

    fun requestOpen(uav: Uav, land: String) {
        if (!hashMap.containsKey(uav.sn)) {
            val planningState = DevicePlanningState()
            planningState.uavSn = uav.sn
            hashMap[uav.sn] = planningState
        }
        val devicePlanningState = hashMap[uav.sn]
        if (devicePlanningState != null) {
            // After reset, uavSn is empty and no longer matches the key. The existing entry is not
            // recreated, so requests for that serial post nothing.
            if (devicePlanningState.uavSn == uav.sn) {
                devicePlanningState.lands.clear()
                devicePlanningState.lands.add(land)
                devicePlanningState.isDesignMode = true
                Bus.post(CreateRouteEvent(uav, devicePlanningState.lands))
            }
        }
    }

    /**
     * Posts the caller's list as given and leaves the stored lands and design flag untouched.
     */
    fun requestCombine(uav: Uav, lands: List<String>) {
        if (!hashMap.containsKey(uav.sn)) {
            val planningState = DevicePlanningState()
            planningState.uavSn = uav.sn
            hashMap[uav.sn] = planningState
        }
        val devicePlanningState = hashMap[uav.sn]
        if (devicePlanningState != null) {
            if (devicePlanningState.uavSn == uav.sn) {
                Bus.post(CreateRouteEvent(uav, lands))
            }
        }
    }


    /**
     * Only the design flag changes; entries and their lands stay in the map.
     */
    fun close() {
        for (state in hashMap) {
            state.value.isDesignMode = false
        }
    }
}
