/*
 * List adapter that fills each bottom seek row's icon, title and message views from a
 * BottomSeekItem, using the option_fragment_bottom_seek_item layout.
 */
package com.ralranix.agri.operation.component.route.drawer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.operation.R

class BottomSeekAdapter : BaseQuickAdapter<BottomSeekItem, BaseViewHolder>(R.layout.option_fragment_bottom_seek_item) {

    override fun convert(helper: BaseViewHolder, item: BottomSeekItem) {
        helper.setImageResource(R.id.img_icon, item.img)
                .setText(R.id.tv_title, item.title)
                .setText(R.id.tv_msg, item.msg)
    }
}
