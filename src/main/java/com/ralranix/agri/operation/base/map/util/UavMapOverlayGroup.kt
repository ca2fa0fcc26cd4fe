/*
 * Keeps one UAV's marker overlay and its task route overlay on the map in step with the latest Uav
 * state. The first update(uav) creates the marker, registers it under a per-serial tag and passes
 * taps to the listener set through setOnUavMarkerListener. Every call then chooses where the
 * marker's target points: home or takeoff, the current waypoint, a PTF point, or nothing. When a
 * route is known, it hands off to update(uav, route), which creates or reuses the route overlay
 * and binds it. setVisible stores the route visibility for later binds, and removeAll takes both
 * overlays off the map by tag.
 */
package com.ralranix.agri.operation.base.map.util

import android.util.Log

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.constant.FlightMode
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.core.OnOverlayClickListener
import com.ralranix.agri.operation.base.map.core.OnOverlayLongClickListener
import com.ralranix.agri.operation.base.map.interfaces.ITaskRouteOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.decorator.RouteTrackOverlayDecorator
import com.ralranix.agri.operation.base.map.osmdroid.overlay.uav.UavIconData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.build

class UavMapOverlayGroup(private val map: IMap) {
    var uavOverlay: IUavOverlay? = null
    var taskRouteOverlay: ITaskRouteOverlay? = null
    /**
     * Last UAV passed to update; removeAll needs its sn to rebuild both overlay tags.
     */
    private var uav: Uav? = null
    private var uavListener: OnUavMarkerListener? = null
    /**
     * Remembered so that a route overlay bound later uses the visibility last set through
     * setVisible.
     */
    private var mVisible = true

    /**
     * Synchronized with removeAll, so creating and removing overlays on one instance cannot
     * interleave.
     */
    @Synchronized
    fun update(uav: Uav) {
        this.uav = uav
        // The marker is built once, with online and offline icons chosen from the UAV colour;
        // later calls reuse it.
        if (uavOverlay == null) {
            val color = uav.color
            val uavMapResId = OperationRes.getMapUavResId(color, true)
            val uavMapOfflineResId = OperationRes.getMapUavResId(color, false)
            uavOverlay = MapFactory.getInstance()
                .createOverlay(
                    map,
                    IUavOverlay::class.java,
                    UavIconData(uavMapResId, uavMapOfflineResId)
                )
            uavOverlay?.uav = uav
            uavOverlay?.apply {
                // This tag must match the one removeAll removes.
                map.overlayManager.add(this, "OVERLAY_UAV_${uav.sn}")
                map.overlayManager.bringToFront(this)
            }
            uavOverlay?.apply {
                setOnOverlayClickListener(object : OnOverlayClickListener {
                    // Returns true even when no listener is set, so the tap is always consumed.
                    override fun onClick(overlay: IMapOverlay): Boolean {
                        uavListener?.onClick(overlay as IUavOverlay, map)
                        return true
                    }
                })
            }
            uavOverlay?.apply {
                setOnOverlayLongClickListener(object : OnOverlayLongClickListener {
                    override fun onLongClick(overlay: IMapOverlay) {
                        uavListener?.onLongClick(overlay as IUavOverlay)
                    }
                })
            }
        }
        uavOverlay?.uav = uav

        val taskData = uav.taskData
        val fcData = uav.fcData

        var route = taskData.route
        // The route is looked up by routeGuid and cached in taskData.route so later calls skip the
        // query; a null result leaves it uncached, so the query runs again next time.
        if (route == null && taskData.routeGuid.isNotEmpty()) {
            route = PrivateDB.getDatabase().routeDao().query(taskData.routeGuid)?.build()
            taskData.route = route
        }

        // Branches are checked in order: return or safe mode first, then a running task, then PTF,
        // and otherwise the target is hidden.
        if (taskData.status == TaskStatus.RTH
            || fcData.flightMode == FlightMode.SAFE
        ) {
            var homeLatitude = fcData.homeLatitude
            var homeLongitude = fcData.homeLongitude

            // A 0.0 in either coordinate counts as unset; for example home (0.0, 120.1) falls back
            // to the takeoff point, and is hidden if that is also zero.
            if (homeLatitude == 0.0 || homeLongitude == 0.0) {
                homeLatitude = fcData.takeoffLatitude
                homeLongitude = fcData.takeoffLongitude
            }

            if (homeLatitude == 0.0 || homeLongitude == 0.0) {
                uavOverlay!!.setShowTarget(false)
            } else {
                uavOverlay!!.setShowTarget(true)
                uavOverlay!!.setTarget(homeLatitude, homeLongitude)
            }
        } else if (taskData.status == TaskStatus.RUNNING) {
            if (route == null || route.wayPoints.size <= 0) {
                uavOverlay!!.setShowTarget(false)
            } else {
                val currentPoint = taskData.currentPoint
                // An index outside the route, such as -1, leaves the target exactly as the
                // previous update set it.
                if (currentPoint > -1 && currentPoint < route.wayPoints.size) {
                    val point = route.wayPoints[currentPoint]
                    val latitude = point.latitude
                    val longitude = point.longitude
                    uavOverlay!!.setShowTarget(true)
                    uavOverlay!!.setTarget(latitude, longitude)
                }
            }
        } else if (fcData.PTFStatus == 2
            && fcData.PTFIndex > 0
        ) {
            val ptfLat = fcData.PTFLat
            val ptfLng = fcData.PTFLng
            uavOverlay!!.setShowTarget(true)
            uavOverlay!!.setTarget(ptfLat, ptfLng)
        } else if (fcData.flightStatus == FlightStatus.STOP) {
            uavOverlay!!.setShowTarget(false)
        } else {
            uavOverlay!!.setShowTarget(false)
        }

        // With no route, the route overlay is left as last bound.
        if (route != null) {
            update(uav, route)
        }
        // Lifts the marker back above the route overlay after binding.
        if (uavOverlay != null && taskRouteOverlay != null) {
            map.overlayManager.bringToFront(uavOverlay!!)
        }
    }

    /**
     * Finds or creates the route overlay tagged by interface name plus serial; if that tag holds
     * some other overlay type, taskRouteOverlay stays null and every later step is skipped.
     */
    fun update(uav: Uav, route: Route<*>?) {
        if (taskRouteOverlay == null) {
            val value = ITaskRouteOverlay::class.java.simpleName + uav.sn
            Log.d("DEBUG", "TaskRouteOverlay Tag: $value")
            val overlay = map.overlayManager.getOverlay(value)
            if (overlay == null) {
                taskRouteOverlay =
                    MapFactory.getInstance().createOverlay(map, ITaskRouteOverlay::class.java)
                taskRouteOverlay?.addDecorator(RouteTrackOverlayDecorator())
                map.overlayManager.add(taskRouteOverlay!!, value)
            } else if (overlay is ITaskRouteOverlay) {
                taskRouteOverlay = overlay
            }
        }

        // A route is shown only while the task is neither DONE nor STOPPED; otherwise it is
        // unbound and hidden, and the home and takeoff marks are turned off.
        if (route != null && uav.taskData.status != TaskStatus.DONE && uav.taskData.status != TaskStatus.STOPPED) {
            taskRouteOverlay?.bind(uav, route)

            taskRouteOverlay?.isVisible = mVisible
            uavOverlay?.setShowHome(true)
            uavOverlay?.setShowTakeOff(true)

            // Index 0 is where the track decorator added at creation sits; any other decorator
            // there is ignored.
            val decorator = taskRouteOverlay?.getDecorator(0)
            if (decorator != null && decorator is RouteTrackOverlayDecorator) {
                decorator.setRoute(uav.taskData.route)
                decorator.setTaskIndex(uav.taskData.trackIndex)
            }
        } else {
            taskRouteOverlay?.bind(null, null)
            taskRouteOverlay?.isVisible = false
            uavOverlay?.setShowHome(false)
            uavOverlay?.setShowTakeOff(false)
        }
    }

    /**
     * Touches only the route overlay, not the UAV marker.
     */
    fun setVisible(visible: Boolean) {
        mVisible = visible
        taskRouteOverlay?.isVisible = visible
    }

    @Synchronized
    fun removeAll() {
        // If update never ran, uav is null and nothing is removed from the map; only the listener
        // is cleared.
        uav?.apply {
            if (uavOverlay != null) {
                map.overlayManager.remove("OVERLAY_UAV_${uav?.sn}")
            }
            uavOverlay = null
            if (taskRouteOverlay != null) {
                map.overlayManager.remove(ITaskRouteOverlay::class.java.simpleName + uav?.sn)
            }
            taskRouteOverlay = null
        }
        uavListener = null
    }

    fun setOnUavMarkerListener(listener: OnUavMarkerListener?) {
        uavListener = listener
    }

    interface OnUavMarkerListener {
        fun onClick(marker: IUavOverlay, map: IMap)

        fun onLongClick(marker: IUavOverlay)
    }
}
