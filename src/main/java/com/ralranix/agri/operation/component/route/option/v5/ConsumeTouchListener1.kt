/*
 * Marks every touch event as handled, so the view consumes all touches.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener1 : View.OnTouchListener {
	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		return true
	}
}
