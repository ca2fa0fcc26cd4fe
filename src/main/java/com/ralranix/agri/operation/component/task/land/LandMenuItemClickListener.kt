/*
 * Acts on the item picked from a land row's bottom-sheet menu, reading the row at the stored
 * position from the contract land adapter. Update and delete are handed to LandListFragmentV2.
 * Edit reads the land from the local personal database on a background task and records its guid
 * on the fragment. Save sends the land's guid to the cloud service with the current user's token,
 * and success or failure is reported back through the fragment.
 */
package com.ralranix.agri.operation.component.task.land

import com.chad.library.adapter.base.BaseQuickAdapter
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.LoggerUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.task.contract.ContractLandAdapter
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.ShareLandToPersonalBody
import com.ralranix.cloud.util.XARequest

internal class LandMenuItemClickListener(
    val outer: LandMenuItemChildClickListener,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int
) : BottomSheetItem.OnClickListener {

    override fun onClick(item: BottomSheetItem) {
        // The ids come from LandMenuItemChildClickListener; any other id does nothing.
        when (item.id) {
            // update
            1 -> {
                val land = (adapter as ContractLandAdapter).getItem(position)
                if (land != null) {
                    outer.outer.updateLandDetail(land, position)
                }
            }

            // edit
            2 -> {
                // getItem returns null for an out-of-range position, so a stale position ends the
                // click without doing anything.
                val landGuid = (adapter as ContractLandAdapter).getItem(position) ?: return
                Task.singleTask {
                    // A missing row or missing content throws, which sends the task to the error
                    // toast instead of success.
                    val entity = PrivateDB.getDatabase().contractLandDao()
                        .queryByGuid(landGuid.guid)
                            ?: throw RuntimeException("land is null")
                    val landContent = entity.content
                            ?: throw RuntimeException("land content is null")
                    // This is set only after the content is found, so a failed lookup leaves
                    // tempEditLandGuid as it was.
                    outer.outer.tempEditLandGuid = entity.guid
                    return@singleTask landContent
                }
                    .success { }
                    .error {
                        KitUtil.showErrorToast(Res.getString(R.string.operation_0228_131))
                    }
                    .start()
            }

            // save land to personal
            3 -> {
                val item =
                    (adapter as ContractLandAdapter).getItem(position) ?: return
                val user = AccountManager.getInstance().user
                // The body carries a single field guid, so each click saves exactly one land.
                val body = ShareLandToPersonalBody().also { body ->
                    body.user_uid = user.guid
                    body.fields.add(item.guid)
                }
                LoggerUtil.d("保存地块：${item.guid}")
                XARequest(Cloud.AGRI.shareLandToPersonal(user.accessToken, body))
                    .onSuccess {
                        outer.outer.safeUI(LandListFragmentV2SaveOk)
                    }
                    .onError(SyncLandsErrorHandler(this))
                    .enqueue()

            }

            // delete
            4 ->
                (adapter as ContractLandAdapter).getItem(position)
                    ?.let { outer.outer.deleteContractLand(mutableListOf(it.guid)) }

        }
    }

}
