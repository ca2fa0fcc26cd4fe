/*
 * Saves a fetched land detail and refreshes one list row. The detail's field is serialized to JSON
 * with the shared Gson instance. That JSON replaces the content of the stored land row, found by
 * contract uid and guid, and the row is written back through insert. A missing field or a missing
 * stored land throws before anything is written.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.agri.model.LandDetailsBean

/**
 * 地块详情持久化
 * 刷新UI
 */
class LandDetailSaver(
    private val fragment: LandListFragmentV2,
    private val land: SimpleLandEntity,
    private val position: Int,
) : (LandDetailsBean) -> Unit {
    override fun invoke(detail: LandDetailsBean) {
        val db = PrivateDB.getDatabase()
        val field = detail.field ?: throw java.lang.RuntimeException("No FIELD")
        val landEntity = db.contractLandDao().query(land.contract_uid, land.guid)
            ?: throw java.lang.RuntimeException("No Land")

        landEntity.content = JsonUtils.gson.toJson(field)
        db.contractLandDao().insert(landEntity)
        //刷新UI
        fragment.safeUI {
            // Only the row at position is rebound, so position must still point at this land in
            // the adapter when this runs.
            fragment.getAdapter().notifyItemChanged(position)
            KitUtil.showSuccessToast(Res.getString(R.string.operation_landlist_refresh_ok))
        }
    }


}
