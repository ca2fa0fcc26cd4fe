package com.ralranix.agri.operation.component.device

import android.view.View
import com.ralranix.agri.operation.R

/**
 * Stops the radar's turn and hides it; does nothing once the dialog has no view.
 */
class StopRadarAnimationRunnable(private val dialog: AddDeviceDiscoveryDialog) : Runnable {
    override fun run() {
        val view = dialog.view ?: return
        view.findViewById<View>(R.id.iv_radar).clearAnimation()
        dialog.radarAnimation.cancel()
        view.findViewById<View>(R.id.vg_radar).visibility = View.GONE
    }
}
