/*
 * Returns true for every touch event, so the event counts as handled and goes no further.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

internal object TouchConsumeListener2 : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
