/*
 * When the user chooses to renew, discards the continue point, the selection and the waypoint
 * range of the current vector option, with -1 marking no range, then refreshes the views and
 * rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute

class RenewRouteCallback(
	private val owner: LastRouteCallback,
	private val currOption: VectorRoute.Option
) : (YesNoDialog) -> Unit {

	override fun invoke(it: YesNoDialog) {
		currOption.continuePoint = RouteOption.ContinuePointOption()
		currOption.selectedIndexes.clear()
		currOption.wpRangeStart = -1
		currOption.wpRangeEnd = -1
		owner.vector.updateOptionViews()
		owner.vector.buildRoute()
	}
}
