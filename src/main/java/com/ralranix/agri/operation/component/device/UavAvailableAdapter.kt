/*
 * Binds each available Uav to a list row that shows its name, the model text from UavModelUtil,
 * and its serial number.
 */
package com.ralranix.agri.operation.component.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil

class UavAvailableAdapter : BaseQuickAdapter<Uav, BaseViewHolder>(R.layout.operation_item_device_uav_available)  {
    override fun convert(helper: BaseViewHolder, item: Uav) {
        val res = helper.itemView.context.resources
        // The serial label comes from resources, so the row shows it as a prefix in the current
        // locale.
        val strSnString = res.getString(R.string.sn_string)
        helper.setText(R.id.tv_name,item.name)
                .setText(R.id.tv_type,UavModelUtil.getModelString(item.model))
                .setText(R.id.tv_sn, "$strSnString ${item.sn}")
    }
}
