/*
 * Mirrors RouteTypeClickListener, but sets type 2 on each dialog. The dialog is chosen by the
 * combine's route type, and unknown types are ignored. When editing completes, the standard and
 * vector dialogs correct the options, refresh the option views and rebuild the route. The spiral
 * dialog only refreshes the views and rebuilds the route.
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

internal class SecondRouteTypeClickListener(private val combine: RoutePlanningContentCombine, private val uav: Uav): View.OnClickListener {

    override fun onClick(v: View?) {
        when (combine.routeType) {
            Route.TYPE_STANDARD -> {
                //标准作业
                val f = StandardRouteOptionDialogFlight()
                // The listener's uav goes only to the standard dialog. The other two dialogs read
                // what they need from the project.
                f.uav = uav
                // If the project's option is not a StandardRoute.Option, this cast throws a
                // ClassCastException.
                f.option = combine.project.option as StandardRoute.Option
                // Type 2 is the only value that differs from the first listener's standard branch.
                f.type = 2
                f.setRoutePlanContext(combine.project)
                f.setOnValueChangedListener(object : OnValueChangedListener<Any?> {
                    override fun onValueChangeCompleted(progress: Int, value: Any?) {
                        // This order matters: the options are corrected before the views and the
                        // route are rebuilt from them.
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
                // The spiral dialog works on the whole project.
                f.project = combine.project
                f.type = 2
                f.setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        // No correction step runs before this refresh.
                        combine.updateOptionViews()
                        combine.buildRoute()
                    }

                })
                f.show(combine.childFragmentManager)
            }
            Route.TYPE_VECTOR -> {
                //矢量作业
                val f = VectorRouteFlightOptionDialog()
                // The vector dialog gets the project through its routeContext field.
                f.routeContext = combine.project
                f.type = 2
                f.setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        // The same correct, refresh and rebuild sequence runs as in the standard
                        // branch.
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
