/*
 * After the type 2 flight option dialog completes a change, corrects the vector options, refreshes
 * their views and rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.listener.OnValueChangedListener

class FlightOptionType2ChangedListener(private val listener: FlightOptionType2ClickListener) :
	OnValueChangedListener<Void> {

	override fun onValueChangeCompleted(tag: Int, bean: Void?) {
		listener.vector.correctOptions()
		listener.vector.updateOptionViews()
		listener.vector.buildRoute()
	}
}
