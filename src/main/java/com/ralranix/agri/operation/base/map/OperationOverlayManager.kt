/*
 * Shows or hides map overlays by id prefix. routePlanningMode hides every overlay whose id starts
 * with UAV_, and defaultMode makes those overlays visible again. Overlays whose ids have other
 * prefixes are left exactly as they were.
 */
package com.ralranix.agri.operation.base.map

import com.ralranix.agri.map.core.IMap

class OperationOverlayManager {

    fun routePlanningMode(map: IMap) {
        map.overlayManager.forEach { overlay ->
            if (overlay.id.startsWith("UAV_TASK_")) {
                overlay.isVisible = false
            }
            if (overlay.id.startsWith("UAV_")) {
                overlay.isVisible = false
            }
        }
    }

    fun defaultMode(map: IMap) {
        map.overlayManager.forEach { overlay ->
            if (overlay.id.startsWith("UAV_TASK_")) {
                overlay.isVisible = true
            }
            if (overlay.id.startsWith("UAV_")) {
                overlay.isVisible = true
            }
        }
    }

}
