package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

// Consumes every touch so it does not reach the views underneath
internal object RoutePlanningContentCombineTouchBlocker3 : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning true for DOWN keeps the whole gesture on this view.
        return true
    }
}
