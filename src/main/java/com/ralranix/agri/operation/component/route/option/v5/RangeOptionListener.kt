/*
 * Two listeners route clicks from the start and go-home option view to a planning screen.
 * CombineRangeOptionListener works on a RoutePlanningContentCombine and its project's option, and
 * RangeOptionListener works on a RoutePlanningContentVector and its option. Each click opens
 * either a dialog or an option card.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionViewCombine
import com.ralranix.agri.operation.component.route.drawer.CombineRouteOptionDialog
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView

class CombineRangeOptionListener(private val combine: RoutePlanningContentCombine) :
    RouteStartAndGoHomeOptionViewCombine.OnRangeOptionListener {
    /**
     * The dialog gets the project's uav and option. When editing completes, the option views are
     * refreshed and the route is rebuilt. By contrast, the start and go-home cards below only
     * refresh the views.
     */
    override fun onLinkClick() {
        val drawer = CombineRouteOptionDialog()
        drawer.uav = combine.project.uav
        drawer.option = combine.project.option
        drawer.listener = object : OnValueChangedListener<Any> {
            override fun onValueChangeCompleted(progress: Int, value: Any?) {
                combine.updateOptionViews()
                combine.buildRoute()
            }
        }
        combine.showOptionPage(drawer)
    }

    override fun onStartClick() {
        // The card edits the project's option directly, so the callback only needs to redraw the
        // option views.
        combine.showStartOptionCard(combine.project.option, true,
            callback = object : RoutePlanningContentBase.INotifyViewChangedCallback<StartOption> {
                override fun onNotifyViewChanged(value: StartOption) {
                    combine.updateOptionViews()
                }
            })
    }

    override fun onGohomeClick() {
        combine.showGoHomeOptionCard(combine.project.option, true,
            callback = object : RoutePlanningContentBase.INotifyViewChangedCallback<GoHomeOption> {
                override fun onNotifyViewChanged(value: GoHomeOption) {
                    combine.updateOptionViews()
                }
            })
    }
}

class RangeOptionListener(
	val vector: RoutePlanningContentVector
) : RouteStartAndGoHomeOptionView.OnRangeOptionListener {
	/**
	 * The vector screen's range dialog handles the whole flow itself, with no callback supplied
	 * here.
	 */
	override fun onWorkClick() {
		vector.showRangeOptionDialog()
	}

	override fun onStartClick() {
		// The start and go-home clicks pass the vector's own option, wrapped in callbacks built
		// around this listener.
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
