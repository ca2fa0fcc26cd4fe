/*
 * Keeps the map camera on one POI and tells a single listener when the camera mode changes.
 * `track` and `moveTo` look up the POI by its id in `locateMap`, or register it there, and then
 * set `current` and `type`. Because a stored entry is reused, a later call with the same id keeps
 * using the first instance stored. In TYPE_TRACK mode, each UIUpdateEvent from Bus re-applies the
 * position and bearing of `current` to the camera through `dispatchTrackPOI`, while `moveTo`
 * centres the camera only once. `freedom` clears the target and returns to TYPE_NONE, and
 * `destroy` unregisters from Bus and drops all state.
 */
package com.ralranix.agri.operation.base.map.osmdroid

import android.text.TextUtils
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.interfaces.POI
import org.greenrobot.eventbus.Subscribe

class MapCameraManager(private val map: IMap) {
    companion object {
        //none
        const val TYPE_NONE = 0
        //移动
        const val TYPE_MOVED = 1
        //跟踪
        const val TYPE_TRACK = 2
    }

    interface OnCameraChangedListener {
        fun onChanged(type: Int)
    }

    /**
     * Holds one listener only; `setOnTrackChangedListener` replaces any earlier one.
     */
    private var onCameraChangedListener: OnCameraChangedListener? = null
    /**
     * Keyed by POI id; entries stay across `track` and `moveTo` calls and are cleared only by
     * `destroy` here.
     */
    private val locateMap = HashMap<String, POI>()
    private var current: POI? = null
    /**
     * Holds one of the TYPE_* constants and can be changed only through `track`, `moveTo` and
     * `freedom`.
     */
    var type: Int = 0
        private set

    init {
        Bus.register(this)
    }

    fun destroy() {
        Bus.unregister(this)
        locateMap.clear()
        current = null
        onCameraChangedListener = null
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Fires on every UI update; the call has no effect unless the mode is TYPE_TRACK and a POI
        // is set.
        dispatchTrackPOI(current)
    }

    //position track is supported
    private fun isPositionTracked(): Boolean {
        return current != null && current!!.isPositionSupported()
    }

    //bearing track is supported.
    private fun isBearingTracked(): Boolean {
        return current != null && current!!.isBearingSupported()
    }

    // the value is only forwarded to the camera, the stored field is not updated
    var bearing: Double = 0.0
        set(value) {
            if (isBearingTracked()) {
                map.camera.setBearing(value.toFloat())
            }

        }

    private fun add(id: String?, poi: POI?) {
        if (id != null && poi != null) {
            locateMap[id] = poi
        }

    }

    private fun remove(id: String) {
        locateMap.remove(id)
    }

    private fun isRegistered(id: String): Boolean {
        if (!TextUtils.isEmpty(id)) {
            if (locateMap.containsKey(id)) {
                return true
            }
        }
        return false
    }

    fun track(poi: POI?) {
        // Example: after track(a) with id "x", a call to track(b) with id "x" still targets `a`. A
        // null POI or an empty id gives null, yet the mode still becomes TYPE_TRACK.
        current = if (poi != null && !TextUtils.isEmpty(poi.getPoiId())) {
            if (isRegistered(poi.getPoiId())) {
                locateMap[poi.getPoiId()]
            } else {
                add(poi.getPoiId(), poi)
                locateMap[poi.getPoiId()]
            }
        } else {
            null
        }
        val oldType = type
        if (oldType != TYPE_TRACK) {
            // The listener receives the type being left, so moving from TYPE_NONE into tracking
            // reports 0.
            onCameraChangedListener?.onChanged(oldType)
        }
        type = TYPE_TRACK
        dispatchTrackPOI(current)
    }

    fun moveTo(poi: POI?) {
        current = if (poi != null && !TextUtils.isEmpty(poi.getPoiId())) {
            if (isRegistered(poi.getPoiId())) {
                locateMap[poi.getPoiId()]
            } else {
                add(poi.getPoiId(), poi)
                locateMap[poi.getPoiId()]
            }
        } else {
            null
        }
        val oldType = type
        if (oldType != TYPE_MOVED) {
            onCameraChangedListener?.onChanged(oldType)
        }
        type = TYPE_MOVED
        // Centres the camera once without touching bearing; later UI events leave the camera alone
        // because the mode is not TYPE_TRACK.
        current?.getPOIPosition()?.let {
            map.camera.setCenter(it)
        }
    }


    fun isTracked(id: String?): Boolean {
        // Compares by id, so a different instance carrying the same id also counts as tracked.
        id?.let { _id ->
            current?.let { POI ->
                if (POI.getPoiId() == _id) {
                    return true
                }
            }
        }
        return false
    }

    fun POIChange(poi: POI?) {
        // Uses equals, so passing null while a POI is set releases the camera, while passing the
        // current POI keeps it.
        if (current != poi) {
            freedom()
        }
    }

    private fun dispatchTrackPOI(current: POI?) {
        current ?: return
        if (type != TYPE_TRACK) {
            return
        }
        if (current.isPositionSupported()) {
            current.getPOIPosition()?.let {
                map.camera.setCenter(it)
            }

        }

        if (current.isBearingSupported()) {
            val bearing = current.getPOIBearing()
            map.camera.setBearing(bearing.toFloat())
        }
    }

    fun getCurrentPOI(): POI? {
        return current
    }

    fun setOnTrackChangedListener(listener: OnCameraChangedListener) {
        this.onCameraChangedListener = listener
    }

    fun freedom() {
        current = null
        val oldType = type
        if (oldType != TYPE_NONE) {
            // Unlike `track` and `moveTo`, this reports the new type; calling it when already at
            // TYPE_NONE notifies nobody.
            onCameraChangedListener?.onChanged(TYPE_NONE)
        }
        type = TYPE_NONE
    }
}
