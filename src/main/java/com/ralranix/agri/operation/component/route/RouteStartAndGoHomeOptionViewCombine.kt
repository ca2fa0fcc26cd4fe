/*
 * Binds a route-options panel to a RouteProject. Clicks on three button areas are forwarded to a
 * listener, and update fills the speed, height, guide-point count and terrain labels from the
 * project's option. attachTo must run before update, because update does nothing while no view is
 * held. The listener can be set before or after attachTo, since each click handler reads the field
 * only when the click happens. Start and go-home sections are filled by two parallel private
 * helpers, while the link section is filled inline.
 */
package com.ralranix.agri.operation.component.route

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units

class RouteStartAndGoHomeOptionViewCombine {

    /**
     * Root view of the panel. It stays null until attachTo is called, so any earlier update is
     * silently skipped.
     */
    private var view: View? = null
    /**
     * Read when a click happens, not when handlers are registered, so a null listener makes clicks
     * do nothing.
     */
    private var listener: OnRangeOptionListener? = null

    /**
     * Calling this again with another view re-registers the three handlers on that view and makes
     * it the target of later updates.
     */
    fun attachTo(view: View) {
        this.view = view
        view.findViewById<ConstraintLayout>(R.id.btn_route_link).setOnClickListener {
            listener?.run { onLinkClick() }
        }
        view.findViewById<ConstraintLayout>(R.id.btn_route_start).setOnClickListener {
            listener?.run { onStartClick() }
        }
        view.findViewById<ConstraintLayout>(R.id.btn_route_gohome).setOnClickListener {
            listener?.run { onGohomeClick() }
        }
    }


    /**
     * Rewrites every label on each call, so it can be repeated after the option changes.
     * Sub-labels are set to empty text when their feature is off, so no stale text remains from an
     * earlier update.
     */
    fun update(project: RouteProject) {
        val routeOption: RouteOption = project.option
        view?.run {
            updateStartPassageStatus(this, routeOption.start)
            updateGohomePassageStatus(this, routeOption.goHome)

            // The number and its unit symbol go to separate TextViews, so both must come from the
            // same Units.height converter to stay consistent.
            findViewById<TextView>(R.id.tv_link_height).text =
                Units.height.format(routeOption.fieldTransfer.height).toString()
            findViewById<TextView>(R.id.tv_link_height_unit).text = Units.height.symbol()

            // Terrain mode 2 shows its own label instead of the generic terrain-follow text
            if ((routeOption.fieldTransfer.terrainEnabled && routeOption.terrain.mode == RouteOption.TERRAIN_MODE_DSM)) {
                findViewById<TextView>(R.id.tv_link_height_terrain).text =
                    Res.getString(R.string.operation_0228_130)
            } else if (routeOption.fieldTransfer.terrainEnabled) {
                findViewById<TextView>(R.id.tv_link_height_terrain).text =
                    OperationRes.TFString
            } else {
                // Terrain is disabled, so the label is emptied rather than left with the previous
                // text.
                findViewById<TextView>(R.id.tv_link_height_terrain).text =
                    ""
            }
        }
    }

    /**
     * Fills the start section. When guiding is on, the speed sub-line shows the support-point
     * label and the guide-point count; with 3 guide points it reads as the label followed by "×3".
     */
    private fun updateStartPassageStatus(view: View, option: StartOption) {
        view.findViewById<TextView>(R.id.tv_start_speed).text = Units.speed.format(option.speed).toString()
        view.findViewById<TextView>(R.id.tv_start_speed_unit).text = Units.speed.symbol()

        view.findViewById<TextView>(R.id.tv_start_height).text =
            Units.height.format(option.height).toString()
        view.findViewById<TextView>(R.id.tv_start_height_unit).text = Units.height.symbol()

        if (option.isGuideEnabled()) {
            view.findViewById<TextView>(R.id.tv_start_speed_sub).text =
                Res.getString(R.string.operation_support_point) + "×" + (option.guidePoints.size)
        } else {
            view.findViewById<TextView>(R.id.tv_start_speed_sub).text =
                ""
        }

        if (option.terrainEnabled) {
            view.findViewById<TextView>(R.id.tv_start_height_sub).text =
                OperationRes.TFString
        } else {
            view.findViewById<TextView>(R.id.tv_start_height_sub).text =
                ""
        }

    }

    /**
     * Fills the go-home section in the same way as the start helper, reading the guide flag as a
     * property instead of a method.
     */
    private fun updateGohomePassageStatus(view: View, option: GoHomeOption) {
        view.findViewById<TextView>(R.id.tv_gohome_speed).text = Units.speed.format(option.speed).toString()
        view.findViewById<TextView>(R.id.tv_gohome_speed_unit).text = Units.speed.symbol()
        view.findViewById<TextView>(R.id.tv_gohome_height).text =
            Units.height.format(option.height).toString()
        view.findViewById<TextView>(R.id.tv_gohome_height_unit).text = Units.height.symbol()

        if (option.isGuideEnabled) {
            view.findViewById<TextView>(R.id.tv_gohome_speed_sub).text =
                Res.getString(R.string.operation_support_point) + "×" + (option.guidePoints.size)
        } else {
            view.findViewById<TextView>(R.id.tv_gohome_speed_sub).text =
                ""
        }

        if (option.terrainEnabled) {
            view.findViewById<TextView>(R.id.tv_gohome_height_sub).text =
                OperationRes.TFString
        } else {
            view.findViewById<TextView>(R.id.tv_gohome_height_sub).text =
                ""
        }

    }

    /**
     * Passing null detaches the listener; the registered click handlers stay in place but no
     * longer forward anything.
     */
    fun setOnRangeOptionListener(listener: OnRangeOptionListener?) {
        this.listener = listener
    }

    /**
     * Each method matches one of the three button areas that attachTo registers.
     */
    interface OnRangeOptionListener {
        fun onLinkClick()
        fun onStartClick()
        fun onGohomeClick()
    }

}
