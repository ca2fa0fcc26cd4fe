/*
 * After the spray width dialog completes, corrects and redraws the vector options, pushes the
 * resulting width into the summary view, then rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.view.NumberNamedView

class SprayWidthChangedListener(private val listener: SprayWidthClickListener) : OnValueChangedListener<Void> {

	override fun onValueChangeCompleted(tag: Int, bean: Void?) {
		listener.vector.correctOptions()
		listener.vector.updateOptionViews()
		// Reads the width after correctOptions, so the summary shows the corrected value; the
		// fragment view must exist here.
		listener.vector.view!!.findViewById<NumberNamedView>(R.id.tv_summary_spray_width).setValue(listener.vector.option.sprayWidth)
		listener.vector.buildRoute()
	}
}
