/*
 * Opens the advanced route-planning settings dialog on click, bound to the standard content's
 * project, with an update action that refreshes the option views and rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

internal class AdvancedSettingClickListener(val standard: RoutePlanningContentStandard) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        RoutePlanningSetting().apply {
            this.setTitle(Res.getString(R.string.operation_route_planning_option_adavanced))
            this.project = standard.project
            this.updateAction = AdvancedSettingUpdateAction(this@AdvancedSettingClickListener)
        }.show(standard.fragmentManager)
    }
}
