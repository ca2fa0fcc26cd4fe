/*
 * Handles dragging a UAV onto land parcels on the map. While the drag moves, it asks the combine's
 * multi-land overlay which lands lie under the pointer and marks the first one as focused and
 * selected. On drop, it reads the drag's local state as a Uav and looks up the lands at the drop
 * point again. It then hands them to the combine's onHandleLandDrag, whose callback assigns the
 * UAV through onDragOnField. Exceptions raised during the drop are reported to the crash reporter.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.DragEvent
import android.view.View
import com.tencent.bugly.crashreport.CrashReport
import com.ralranix.agri.operation.base.model.uav.Uav

class LandDragListener(private val combine: RoutePlanningContentCombine) : View.OnDragListener {

    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            // Returning true here lets Android keep sending this view the later location and drop
            // events for the same drag.
            DragEvent.ACTION_DRAG_STARTED -> return true
            DragEvent.ACTION_DRAG_LOCATION -> {
                // highlight the land under the drag position
                val screenX = event.x
                val screenY = event.y
                val overlay = combine.multiLandOverlay
                val lands = overlay.getLand(
                    screenX,
                    screenY
                )
                // With no land under the pointer, the earlier focus and selection stay as they
                // were; with overlapping lands only the first is used.
                if (lands.isNotEmpty()) {
                    val land = lands.first()
                    overlay.focusLand = land
                    overlay.selectedLand = land
                }
            }
            DragEvent.ACTION_DROP -> {
                try {
                    // If the local state is null or not a Uav, the drop is refused with false and
                    // nothing is assigned.
                    val uav = event.localState as? Uav ?: return false
                    //地块
                    val screenX = event.x
                    val screenY = event.y
                    val lands = combine.multiLandOverlay.getLand(
                        screenX,
                        screenY
                    ).takeIf { it.isNotEmpty() }
                        ?: return false
                    combine.onHandleLandDrag(lands, event) {
                        combine.onDragOnField(uav, it)
                    }
                    return true
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                    // A caught exception still reports the drop as consumed.
                    return true
                }
            }
            DragEvent.ACTION_DRAG_ENDED,
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> {
                return true
            }
            else -> return false
        }
        // Only the ACTION_DRAG_LOCATION branch reaches this return, so location events are always
        // reported as handled.
        return true
    }
}
