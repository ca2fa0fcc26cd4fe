/*
 * Binds UAVs to numbered deploy rows and reports remove and pairing taps to the host.
 */
package com.ralranix.agri.operation.component.uav.uavmanager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav

class UavDeployAdapterV4() : BaseQuickAdapter<Uav, BaseViewHolder>(R.layout.operation_item_uav_deploy) {

    override fun convert(helper: BaseViewHolder, item: Uav) {
        // The index comes from the holder's adapter position plus one, so the first row reads 1.
        // The serial is shown after an "SN " prefix.
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_index, (helper.adapterPosition + 1).toString())
                .setText(R.id.tv_sn, "SN "+item.sn)
                .addOnClickListener(R.id.btn_remove)
                .addOnClickListener(R.id.btn_pairing)
    }
}
