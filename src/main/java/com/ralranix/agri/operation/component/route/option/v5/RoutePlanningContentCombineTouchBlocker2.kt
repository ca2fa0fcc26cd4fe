package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

// Consumes every touch so it does not reach the views underneath
internal object RoutePlanningContentCombineTouchBlocker2 : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Consuming DOWN makes this view the target of the whole gesture.
        return true
    }
}
