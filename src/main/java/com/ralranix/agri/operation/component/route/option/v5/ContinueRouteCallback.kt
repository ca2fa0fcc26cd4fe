/*
 * Applies the previous route's waypoint selection to the current vector option once the continue
 * choice is confirmed, then refreshes the option views and rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute

class ContinueRouteCallback(
	private val owner: LastRouteCallback,
	private val currOption: VectorRoute.Option,
	private val lastOption: RouteOption
) : (YesNoDialog) -> Unit {

	override fun invoke(it: YesNoDialog) {
		currOption.selectedIndexes.clear()
		// The cast holds because LastRouteCallback only builds this callback after checking that
		// the previous option is a VectorRoute.Option.
		currOption.selectedIndexes.addAll((lastOption as VectorRoute.Option).selectedIndexes)
		// With a continue point, the range restarts where the last route started; without one, it
		// resumes from the last route's end index.
		if (currOption.continuePoint.enabled) {
			currOption.wpRangeStart = lastOption.wpRangeStart
		} else {
			currOption.wpRangeStart =
				lastOption.wpRangeEnd
		}
		owner.vector.updateOptionViews()
		owner.vector.buildRoute()
	}
}
