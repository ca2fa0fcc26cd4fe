/*
 * Once map scrolling finishes, reloads the lands around the visible area on a background task and
 * hands them to the multi-land overlay. The query runs inside Task.singleTask, and the success
 * callback replaces the overlay data and then requests a redraw.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory

class MapScrollFinishRunnable(private val activity: LandsActivity) : Runnable {

    override fun run() {
        Task.singleTask {
            // Query a region 1.5x the visible map area
            val bounds = activity
                .map.projection
                .latLngBounds
                .increaseByScale(1.5f)
            ServerRegistry.getInstance().dataRepo.queryLandsByRegion(
                bounds.getActualSouth(),
                bounds.getActualNorth(),
                bounds.getLonWest(),
                bounds.getLonEast()
            ).map {
                LogUtil.d("Lands", "land:${it.containerFieldGuid}")
                LandFactory.createLand(it)
            }
                .toMutableList()
        }.success {
            // postInvalidate queues the redraw, so the request works from whichever thread runs
            // the success callback.
            activity.multiLandOverlay.data = it
            activity.map.postInvalidate()
        }.start()
    }

}
