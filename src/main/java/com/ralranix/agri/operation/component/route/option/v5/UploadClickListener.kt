package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.RouteOption

internal class CombineUploadClickListener(private val combine: RoutePlanningContentCombine, private val uav: Uav):View.OnClickListener {
    override fun onClick(view: View?) {
        // terrain mode 2 needs the DSM route file built before uploading
        if (combine.project.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            // The upload page opens only once the DSM build invokes this callback.
            combine.buildDsmRouteFile { combine.gotoUploadPage(uav) }
        } else {
            combine.gotoUploadPage(uav)
        }
    }
}

class UploadClickListener(
	val vector: RoutePlanningContentVector,
	val uav: Uav
) : View.OnClickListener {

	override fun onClick(v: View?) {
		// Terrain mode 2 needs the DSM route file built before uploading
		if (vector.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
			// Upload resumes only from UploadAfterDsmCallback. If the DSM build never calls back,
			// no upload page opens.
			vector.buildDsmRouteFile(UploadAfterDsmCallback(this))
		} else {
			vector.gotoUploadPage(uav)
		}
	}
}
