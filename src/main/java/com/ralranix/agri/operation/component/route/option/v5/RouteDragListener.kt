/*
 * Handles dragging a Uav over the map's land overlay. While the drag moves, the land under the
 * pointer becomes both the focused and the selected land. On drop, the dragged Uav is checked
 * against the project's Uav, and the lands under the drop point go to standard.onHandleLandDrag,
 * whose callback passes its value on to standard.onDragOnField. Exceptions raised while handling a
 * drop are posted to the crash reporter instead of being thrown.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.DragEvent
import android.view.View
import com.tencent.bugly.crashreport.CrashReport
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.model.uav.Uav

class RouteDragListener(private val standard: RoutePlanningContentStandard) : View.OnDragListener {
    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> return true // 必须要返回true，否则不能获取后续的事件
            DragEvent.ACTION_DRAG_ENTERED -> return true
            DragEvent.ACTION_DRAG_LOCATION -> {
                val overlay =
                    standard.map.overlayManager.getOverlay(IMultiLandOverlay::class.java.simpleName) as IMultiLandOverlay?
                        ?: throw RuntimeException("overlay is null")

                // getLand can return several lands for one point; only the first one is focused
                // and selected, and an empty list leaves the current focus unchanged.
                val lands = overlay.getLand(event.x, event.y)
                if (lands.isNotEmpty()) {
                    val land = lands.first()
                    overlay.focusLand = land
                    overlay.selectedLand = land
                }
                return true
            }
            DragEvent.ACTION_DRAG_EXITED -> return true
            DragEvent.ACTION_DROP -> try {
                // localState holds the object the drag was started with; any drag that does not
                // carry a Uav refuses the drop.
                val uav = event.localState as? Uav ?: return false
                // Only the Uav of the current project may be dropped here; a Uav whose sn differs
                // from the project's is refused.
                if (uav.sn != standard.project.uav.sn) {
                    return false
                }
                val overlay =
                    standard.map.overlayManager.getOverlay(IMultiLandOverlay::class.java.simpleName) as IMultiLandOverlay?
                        ?: throw RuntimeException("overlay is null")
                val land = overlay.getLand(event.x, event.y)
                // A drop on a point with no land is accepted but changes nothing.
                if (land.isEmpty()) {
                    return true
                }
                standard.onHandleLandDrag(land, event) {
                    standard.onDragOnField(uav, it)
                }
            } catch (e: Exception) {
                // Reporting the exception and returning true consumes the drop event.
                CrashReport.postCatchedException(e)
                return true
            }
            DragEvent.ACTION_DRAG_ENDED -> return true
        }
        return false
    }

}
