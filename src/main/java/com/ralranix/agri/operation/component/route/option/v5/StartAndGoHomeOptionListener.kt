/*
 * Forwards clicks on the work, start and go-home entries of RouteStartAndGoHomeOptionView to
 * RoutePlanningContentStandard. Work opens the range panel. Start and go-home open their option
 * cards for the current option, and the option views are refreshed whenever a card reports a
 * changed value.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StartOption

class StartAndGoHomeOptionListener(private val standard: RoutePlanningContentStandard) :
    RouteStartAndGoHomeOptionView.OnRangeOptionListener {
    override fun onWorkClick() {
        standard.showRangePanel()
    }

    override fun onStartClick() {
        // standard.option is cast to RouteOption, so any other option type throws
        // ClassCastException here; the same applies to the go-home card below.
        standard.showStartOptionCard(
            standard.option as RouteOption
        , true,
        callback = object : RoutePlanningContentBase.INotifyViewChangedCallback<StartOption> {
            override fun onNotifyViewChanged(value: StartOption) {
                // The changed StartOption value is ignored; all option views are redrawn from the
                // standard's current state.
                standard.updateOptionViews()
            }
        })

    }

    override fun onGohomeClick() {
        standard.showGoHomeOptionCard(
            standard.option as RouteOption
        , true,
        callback = object : RoutePlanningContentBase.INotifyViewChangedCallback<GoHomeOption> {
            override fun onNotifyViewChanged(value: GoHomeOption) {
                standard.updateOptionViews()
            }
        })
    }
}
