/*
 * Binds a route's start and go-home passage settings onto an existing view and forwards its three
 * buttons to a listener. attachTo must run first, because it stores the view and wires the clicks.
 * update, setWorkText and setWorkTextSub do nothing while no view is attached. update reads
 * project.option and, for both passages, shows speed and height with their unit symbols. It adds a
 * support-point count line when guidance is on and the OperationRes.TFString label when
 * terrainEnabled is set.
 */
package com.ralranix.agri.operation.component.route

import android.view.View
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units

class RouteStartAndGoHomeOptionView {
    private var view: View? = null

    /**
     * The listener is read at click time, so it can be set or replaced before or after attachTo.
     */
    private var listener: OnRangeOptionListener? = null

    fun attachTo(view: View) {
        this.view = view
        // Each click goes through a safe call, so taps made while no listener is set are dropped.
        view.findViewById<View>(R.id.btn_route_work).setOnClickListener {
            listener?.onWorkClick()
        }
        view.findViewById<View>(R.id.btn_route_start).setOnClickListener {
            listener?.onStartClick()
        }
        view.findViewById<View>(R.id.btn_route_gohome).setOnClickListener {
            listener?.onGohomeClick()
        }
    }

    fun update(project: RouteProject) {
        val option = project.option
        view?.run {
            updateStartPassageStatus(this, option.start)
            updateGohomePassageStatus(this, option.goHome)
        }
    }

    private fun updateStartPassageStatus(view: View, option: StartOption) {
        // Number and symbol both come from Units, so the displayed value and its unit stay
        // consistent.
        view.findViewById<TextView>(R.id.tv_start_speed).text = Units.speed.format(option.speed).toString()
        view.findViewById<TextView>(R.id.tv_start_speed_unit).text = Units.speed.symbol()

        view.findViewById<TextView>(R.id.tv_start_height).text = Units.height.format(option.height).toString()
        view.findViewById<TextView>(R.id.tv_start_height_unit).text = Units.height.symbol()

        // The subtext is a label, then × and the number of guide points, so three points give
        // label×3. It is cleared otherwise, so a reused view never shows a stale count.
        if (option.isGuideEnabled()) {
            view.findViewById<TextView>(R.id.tv_start_speed_sub).text = "${Res.getString(R.string.operation_support_point)}×${option.guidePoints.size}"
        } else {
            view.findViewById<TextView>(R.id.tv_start_speed_sub).text = ""
        }

        // Both branches write the sub label, so a value left from an earlier project is always
        // overwritten.
        if (option.terrainEnabled) {
            view.findViewById<TextView>(R.id.tv_start_height_sub).text = OperationRes.TFString
        } else {
            view.findViewById<TextView>(R.id.tv_start_height_sub).text = ""
        }
    }

    private fun updateGohomePassageStatus(view: View, option: GoHomeOption) {
        view.findViewById<TextView>(R.id.tv_gohome_speed).text = Units.speed.format(option.speed).toString()
        view.findViewById<TextView>(R.id.tv_gohome_speed_unit).text = Units.speed.symbol()

        view.findViewById<TextView>(R.id.tv_gohome_height).text = Units.height.format(option.height).toString()
        view.findViewById<TextView>(R.id.tv_gohome_height_unit).text = Units.height.symbol()

        // This mirrors the start side, but GoHomeOption exposes isGuideEnabled as a property
        // rather than a function.
        if (option.isGuideEnabled) {
            view.findViewById<TextView>(R.id.tv_gohome_speed_sub).text = "${Res.getString(R.string.operation_support_point)}×${option.guidePoints.size}"
        } else {
            view.findViewById<TextView>(R.id.tv_gohome_speed_sub).text = ""
        }

        if (option.terrainEnabled) {
            view.findViewById<TextView>(R.id.tv_gohome_height_sub).text = OperationRes.TFString
        } else {
            view.findViewById<TextView>(R.id.tv_gohome_height_sub).text = ""
        }
    }

    fun setWorkText(range: String) {
        // Because of the safe calls, this does nothing before attachTo or if tv_range is absent
        // from the attached view.
        this.view?.findViewById<TextView>(R.id.tv_range)?.text = range
    }

    fun setWorkTextSub(range: String) {
        this.view?.findViewById<TextView>(R.id.tv_range_sub)?.text = range
    }

    fun setOnRangeOptionListener(listener: OnRangeOptionListener?) {
        this.listener = listener
    }

    interface OnRangeOptionListener {
        fun onWorkClick()
        fun onStartClick()
        fun onGohomeClick()
    }
}
