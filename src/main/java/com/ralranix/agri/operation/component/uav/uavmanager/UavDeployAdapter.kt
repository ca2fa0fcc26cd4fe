/*
 * Binds deployed UAVs to list rows that show name, serial and model, and reports pair and remove
 * taps to the host.
 */
package com.ralranix.agri.operation.component.uav.uavmanager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil

class UavDeployAdapter() : BaseQuickAdapter<Uav, BaseViewHolder>(R.layout.uav_manager_deploy_item){

    override fun convert(helper: BaseViewHolder, item: Uav) {
        // model must be non-null, or binding throws. A positive locked value shows the locked
        // label and hides the pair button, while zero or less does the reverse.
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_sn, item.sn)
                .setText(R.id.tv_model, UavModelUtil.getModelString(item.model!!))
                .setVisible(R.id.tv_locked, item.locked > 0)
                .setVisible(R.id.btn_pair, item.locked <= 0)
                .addOnClickListener(R.id.btn_pair)
                .addOnClickListener(R.id.btn_remove)

    }
}
