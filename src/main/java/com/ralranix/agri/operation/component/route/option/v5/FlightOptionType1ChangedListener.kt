/*
 * When the type 1 flight option dialog completes a change, corrects the vector options, refreshes
 * their views and rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.listener.OnValueChangedListener

class FlightOptionType1ChangedListener(private val listener: FlightOptionType1ClickListener) :
	OnValueChangedListener<Void> {

	override fun onValueChangeCompleted(
		tag: Int,
		bean: Void?
	) {
		listener.vector.correctOptions()
		listener.vector.updateOptionViews()
		listener.vector.buildRoute()
	}
}
