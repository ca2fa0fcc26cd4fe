package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

// Consumes every touch so it does not reach the views underneath
internal object RoutePlanningContentCombineTouchBlocker1 : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Because DOWN is consumed, the rest of the gesture also comes here.
        return true
    }
}
