/*
 * Starts a drag from a view after a short vibration. The dragged object travels as local state,
 * and the shadow is drawn by a custom builder.
 */
package com.ralranix.agri.operation.view.ex

import android.view.View
import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.view.LandDragShadowBuilder
import com.ralranix.agri.operation.view.UavDragShadowBuilder

fun View.startDrag(item: Any?) {
    VibrationUtils.vibrate(context)
    // No ClipData and flags 0: drop targets read the item from DragEvent.getLocalState(), and the
    // drag stays within this app's windows.
    startDrag(null, UavDragShadowBuilder(this), item, 0)
}

fun View.startDragLand(item: ILand) {
    VibrationUtils.vibrate(context)
    startDrag(null, LandDragShadowBuilder(this), item, 0)
}
