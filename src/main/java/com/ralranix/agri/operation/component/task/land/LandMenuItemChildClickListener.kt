/*
 * Handles clicks on child views inside the land rows of LandListFragmentV2. A click on the menu
 * button opens a bottom sheet with four items whose ids, 1 to 4, stand for refresh, edit, save to
 * personal and remove. Picking an item is handed to LandMenuItemClickListener along with the
 * adapter and the row position, and that listener branches on the same ids.
 */
package com.ralranix.agri.operation.component.task.land

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.task.contract.ContractLandAdapter
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.IconTextBottomSheetItem

internal class LandMenuItemChildClickListener(val outer: LandListFragmentV2) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
        // Clicks on child views other than btn_menu fall through and are ignored.
        when (view.id) {
            R.id.btn_menu -> {
                // Throws if adapter is null or is not a ContractLandAdapter, so this listener only
                // works on a list bound to that adapter type.
                adapter as ContractLandAdapter
                BottomSheet.ofMenu(outer.context)
                    .addItem(IconTextBottomSheetItem(outer.context, 1)
                        .setIcon(R.drawable.base_ic_menu_refresh)
                        .setTitle(Res.getString(R.string.operation_landlist_btn_update)))
                    .addItem(IconTextBottomSheetItem(outer.context, 2)
                        .setIcon(R.drawable.base_ic_menu_edit)
                        .setTitle(Res.getString(R.string.operation_landlist_btn_modify)))
                    .addItem(IconTextBottomSheetItem(outer.context, 3)
                        .setIcon(R.drawable.base_ic_menu_save)
                        .setTitle(Res.getString(R.string.operation_landlist_btn_save_to_personal)))
                    .addItem(IconTextBottomSheetItem(outer.context, 4)
                        .setIcon(R.drawable.base_ic_menu_delete)
                        .setTitle(Res.getString(R.string.operation_landlist_btn_remove)))
                    .setOnItemClickListener(LandMenuItemClickListener(this, adapter, position))
                    .show()
            }

        }
    }

}
