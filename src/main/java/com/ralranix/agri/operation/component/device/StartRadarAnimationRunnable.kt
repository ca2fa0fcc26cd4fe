package com.ralranix.agri.operation.component.device

import android.view.View
import com.ralranix.agri.operation.R

/**
 * Shows the radar and starts its turn; does nothing once the dialog has no view.
 */
class StartRadarAnimationRunnable(private val dialog: AddDeviceDiscoveryDialog) : Runnable {
    override fun run() {
        val view = dialog.view ?: return
        view.findViewById<View>(R.id.vg_radar).visibility = View.VISIBLE
        view.findViewById<View>(R.id.iv_radar).startAnimation(dialog.radarAnimation)
    }
}
