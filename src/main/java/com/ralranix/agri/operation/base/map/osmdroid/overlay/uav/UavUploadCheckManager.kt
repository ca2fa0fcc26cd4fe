package com.ralranix.agri.operation.base.map.osmdroid.overlay.uav

import android.view.View

/**
 * The debug panel of a UAV's route-upload checks shown over the map; a touch on the map hides it.
 */
object UavUploadCheckManager {
    var panel: View? = null

    fun hide() {
        panel?.visibility = View.GONE
    }
}
