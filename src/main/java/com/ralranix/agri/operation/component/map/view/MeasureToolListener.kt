/*
 * Connects the measure tool to the map: showing adds a new measure overlay and redraws, dismissing
 * removes that overlay and redraws, and point requests return the map centre.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.map.osmdroid.overlay.OsmMeasureToolOverlay
import com.ralranix.agri.operation.component.map.MeasureDSMFragment
import com.dorravia.support.geo.ILatLng

class MeasureToolListener(
    private val fragment: MapFragment
) : MeasureDSMFragment.OnMeasureToolListener {
    /**
     * Holds the overlay from the latest onShow so onDismiss can remove that same instance.
     */
    var measureOverlay: OsmMeasureToolOverlay? = null

    override fun onShow() {
        fragment.safeUI {
            measureOverlay = OsmMeasureToolOverlay(fragment.map)
            fragment.map.overlayManager.add(measureOverlay!!)
            fragment.map.invalidate()
        }
    }

    override fun onDismiss() {
        fragment.safeUI {
            fragment.map.overlayManager.remove(measureOverlay!!)
            fragment.map.invalidate()
        }
    }

    override fun onRequestPoint(): ILatLng = fragment.map.center
}
