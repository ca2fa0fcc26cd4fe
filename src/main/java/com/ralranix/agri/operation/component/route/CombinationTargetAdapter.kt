/*
 * Binds each ILand in the combination list to a row of operation_item_combination_target, and the
 * row shows only the land's id as text.
 */
package com.ralranix.agri.operation.component.route

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.interfaces.land.ILand

class CombinationTargetAdapter: BaseQuickAdapter<ILand, BaseViewHolder>(R.layout.operation_item_combination_target) {
    override fun convert(helper: BaseViewHolder, item: ILand) {
        helper.setText(R.id.tv_id, item.id.toString())
    }
}
