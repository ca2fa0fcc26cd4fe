/*
 * Refreshes the vector's option views when the start option reports a view change, without
 * rebuilding the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.component.route.model.StartOption

class StartOptionChangedCallback(private val listener:RangeOptionListener):
	RoutePlanningContentBase.INotifyViewChangedCallback<StartOption> {

	override fun onNotifyViewChanged(value: StartOption) {
		listener.vector.updateOptionViews()
	}
}
