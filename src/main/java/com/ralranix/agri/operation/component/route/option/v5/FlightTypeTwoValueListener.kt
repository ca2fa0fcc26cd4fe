/*
 * Handles the end of a type 2 flight value change. Options are corrected first, so the views
 * refresh and the route rebuilds from the corrected values.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.listener.OnValueChangedListener

internal class FlightTypeTwoValueListener(private val parent: FlightTypeTwoClickListener) :
    OnValueChangedListener<Any> {
    override fun onValueChangeCompleted(progress: Int, value: Any?) {
        parent.standard.correctOptions()
        parent.standard.updateOptionViews()
        parent.standard.buildRoute()
    }
}
