/*
 * Refreshes the vector's option views when the go-home option reports a view change, without
 * rebuilding the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.component.route.model.GoHomeOption

class GoHomeOptionChangedCallback(private val listener:RangeOptionListener):
	RoutePlanningContentBase.INotifyViewChangedCallback<GoHomeOption> {

	override fun onNotifyViewChanged(value: GoHomeOption) {
		listener.vector.updateOptionViews()
	}
}
