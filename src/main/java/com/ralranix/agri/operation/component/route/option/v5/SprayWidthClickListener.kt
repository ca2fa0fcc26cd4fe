/*
 * Opens the spray width dialog for the vector's project. The dialog is titled for spread width
 * when SpreadUtil.hasSpread is true for the UAV and for spray width otherwise.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.spread.SpreadUtil
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteSprayWidthOptionDialog

class SprayWidthClickListener(
	val vector: RoutePlanningContentVector, val uav: Uav
) : View.OnClickListener {

	override fun onClick(v: View?) {
		VectorRouteSprayWidthOptionDialog().also { dlg ->
			if (SpreadUtil.hasSpread(uav)){
				dlg.title = Res.getString(R.string.operation_spread_width)
			}else{
				dlg.title = Res.getString(R.string.main_uav_task_option_spray_width)
			}
			dlg.routeContext = vector.project
			// The change listener keeps this listener so it can reach the vector when the edit
			// completes.
			dlg.setOnValueChangedListener(SprayWidthChangedListener(this))
			dlg.show(vector.childFragmentManager)
		}
	}
}
