package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView

/**
 * Routes the three option buttons to the vector's dialogs. The start and go-home cards get
 * vector.option and report back through callbacks that refresh the views.
 */
class RangeOptionListener(
	val vector: RoutePlanningContentVector
) : RouteStartAndGoHomeOptionView.OnRangeOptionListener {
	override fun onWorkClick() {
		vector.showRangeOptionDialog()
	}

	override fun onStartClick() {
		vector.showStartOptionCard(
			vector.option,
			true,
			callback = StartOptionChangedCallback(this)
		)
	}

	override fun onGohomeClick() {
		vector.showGoHomeOptionCard(
			vector.option,
			true,
			callback = GoHomeOptionChangedCallback(this)
		)
	}
}
