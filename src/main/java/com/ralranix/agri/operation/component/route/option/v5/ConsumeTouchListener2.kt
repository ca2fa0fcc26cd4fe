/*
 * Swallows all touches by reporting each event as handled to the view.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener2 : View.OnTouchListener {
	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		return true
	}
}
