/*
 * Callback bound to one land entity: given a GIS string, it opens the land edit route through
 * ARouter with the entity's contract id, that GIS and an edit type of 2.
 */
package com.ralranix.agri.operation.component.task.land

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

private class LandListFragmentV2EditLand(
    private val item: SimpleLandEntity
) : (String) -> Unit {
    override fun invoke(gis: String) {
        ARouter.getInstance().build("/mapping/land/edit")
            .withString("contract_guid", item.contract_uid)
            .withString("land_gis", gis)
            .withInt("land_edit_type", 2)
            .navigation()
    }

}
