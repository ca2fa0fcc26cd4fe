/*
 * On click, opens the flight-option dialog that matches the combine's current route type:
 * standard, spiral or vector. It passes the dialog the project and sets its type to 1. Any other
 * route type does nothing. When a dialog completes, the combine's option views are refreshed and
 * the route is rebuilt. The standard and vector dialogs call correctOptions first; the spiral
 * dialog does not.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRouteFlightOptionDialog
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogFlight
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteFlightOptionDialog
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute

internal class RouteTypeClickListener(private val combine: RoutePlanningContentCombine, private val uav: Uav): View.OnClickListener {
    override fun onClick(v: View?) {
        when (combine.routeType) {
            Route.TYPE_STANDARD -> {
                //标准作业
                val f = StandardRouteOptionDialogFlight()
                f.uav = uav
                // This cast throws if the project's option is not a StandardRoute.Option, so
                // routeType and the option's class must agree.
                f.option = combine.project.option as StandardRoute.Option
                // Type 1 is what sets this entry point apart from SecondRouteTypeClickListener,
                // which opens the same dialogs with type 2.
                f.type = 1
                f.setRoutePlanContext(combine.project)
                f.setOnValueChangedListener(object : OnValueChangedListener<Any?> {
                    override fun onValueChangeCompleted(progress: Int, value: Any?) {
                        // Correcting the options first means the views and the rebuilt route both
                        // see the corrected values.
                        combine.correctOptions()
                        combine.updateOptionViews()
                        combine.buildRoute()
                    }

                })
                f.show(combine.childFragmentManager)
            }
            Route.TYPE_SPIRAL -> {
                //螺旋作业
                val f = SpiralRouteFlightOptionDialog()
                // The spiral dialog takes the whole project instead of a separate uav and option.
                // The uav given to this listener is used only by the standard branch.
                f.project = combine.project
                f.type = 1
                f.setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    // Unlike the standard and vector branches, correctOptions is not called before
                    // refreshing.
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        combine.updateOptionViews()
                        combine.buildRoute()
                    }

                })
                f.show(combine.childFragmentManager)
            }
            Route.TYPE_VECTOR -> {
                //矢量作业
                val f = VectorRouteFlightOptionDialog()
                // The vector dialog receives the project as its route context.
                f.routeContext = combine.project
                f.type = 1
                f.setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        combine.correctOptions()
                        combine.updateOptionViews()
                        combine.buildRoute()
                    }

                })
                f.show(combine.childFragmentManager)
            }
            else -> {

            }
        }
    }
}
