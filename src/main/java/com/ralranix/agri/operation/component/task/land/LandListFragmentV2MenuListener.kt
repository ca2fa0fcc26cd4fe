/*
 * Click listener that builds and shows the land list's bottom-sheet menu. Each item carries a
 * numeric id, and the item-click listener acts on that id. Id 1 opens the land chooser for a
 * result, 2 refreshes, 3 enters multi-select, 4 shares contract progress and 5 opens a
 * progress-range dialog. The first item's title is rebuilt on every click from
 * LandUtil.landProgressOption, so it follows the option's current value.
 */
package com.ralranix.agri.operation.component.task.land

import android.app.Activity
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.component.task.contract.ContractLandProgressRangeDialog
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.IconTextBottomSheetItem

internal class LandListFragmentV2MenuListener(
    private val fragment: LandListFragmentV2
) : View.OnClickListener {
    override fun onClick(v: View) {
        val progressText = Res.getString(R.string.operation_land_progress)
        // With todayOnly set, the title reads as the progress label followed by today's label.
        // Otherwise the range format string gets the start date and today's label, so the shown
        // range ends with today.
        val progressRangeText = if (LandUtil.landProgressOption.todayOnly)
            progressText + ": " + Res.getString(R.string.operation_land_progress_range_today)
        else
            progressText + ": " + Res.getString(
                R.string.operation_land_progress_range_format,
                UnixTime.getDateString(LandUtil.landProgressOption.startDateTime),
                Res.getString(R.string.operation_land_progress_range_today)
            )
        // Items are added in the order 5, 1, 2, 3, 4, so the ids, not the positions, select the
        // action in the when block below.
        BottomSheet.ofMenu(fragment.context)
            .addItem(
                IconTextBottomSheetItem(fragment.context, 5)
                    .setIcon(R.drawable.operation_ic_menu_calendar)
                    .setTitle(progressRangeText)
            ).addItem(
                IconTextBottomSheetItem(fragment.context, 1)
                    .setIcon(R.drawable.base_ic_menu_add)
                    .setTitle(Res.getString(R.string.operation_landlist_btn_add))
            ).addItem(
                IconTextBottomSheetItem(fragment.context, 2)
                    .setIcon(R.drawable.base_ic_menu_refresh)
                    .setTitle(Res.getString(R.string.operation_landlist_btn_refresh))
            ).addItem(
                IconTextBottomSheetItem(fragment.context, 3)
                    .setIcon(R.drawable.base_ic_menu_multi_select)
                    .setTitle(Res.getString(R.string.operation_landlist_btn_multi_remove))
            ).addItem(
                IconTextBottomSheetItem(fragment.context, 4)
                    .setIcon(R.drawable.base_ic_menu_share)
                    .setTitle(fragment.resources.getString(R.string.share_progress))
            ).setOnItemClickListener {
                when (it.id) {
                    1 -> {
                        // The chooser is started for a result with request code 666 on the
                        // fragment's activity, and this listener does not handle the lands that
                        // come back.
                        ARouter.getInstance().build("/mapping/choose/lands")
                            .withString(
                                "TITLE",
                                fragment.getString(R.string.operation_landlist_btn_add)
                            )
                            .navigation(fragment.activity as Activity?, 666);
                    }
                    2 -> fragment.refresh()
                    3 -> fragment.openMultipleSelection()
                    4 -> {
                        // Sharing needs both a contract GUID on the fragment and a loaded
                        // ContractManager.contract, and if either is null the tap does nothing.
                        val contractGuid = fragment.contractGuid
                        if (contractGuid != null) {
                            val contract = ContractManager.contract
                            if (contract != null) {
                                fragment.shareContractProgressToWeiXin(contract)
                            }
                        }
                    }
                    5 -> {
                        val dialog = ContractLandProgressRangeDialog()
                        dialog.setTitle(R.string.operation_land_progress)
                        // The dialog is seeded with the current option so it opens on the range
                        // now in use.
                        dialog.range = LandUtil.landProgressOption
                        // When a range is picked, it is saved under the current user's guid in the
                        // profile store, the shared progress cache is emptied and the adapter
                        // redraws, so rows no longer show previously cached values.
                        dialog.setListener { range ->
                            ProfileUtil.putObject(
                                "User",
                                AccountManager.getInstance().user.guid,
                                "land_progress_option",
                                range
                            )
                            //Don't cache the progress
                            ILand.progress.clear()
                            fragment.getAdapter().notifyDataSetChanged()
                            fragment.getAdapter().notifyDataSetChanged()
                        }
                        dialog.show(fragment.parentFragmentManager)
                    }
                }
            }.show()
    }
}
