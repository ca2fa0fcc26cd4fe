/*
 * Confirmation-dialog callback for removing lands from a contract. On yes, a background task calls
 * deleteContractLand with a copy of the GUID list. On success the dialog is dismissed, the
 * fragment and contract data are refreshed, and multi-select mode is closed. On failure the dialog
 * is dismissed and the error message is shown as a toast.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.account.User
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.cloud.Cloud
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class DeleteContractLandCallback internal constructor(
    private val fragment: LandListFragmentV2,
    private val user: User,
    private val landGuids: MutableList<String>
) : DialogActionCallback {
    override fun onYes(xDialogFragment: XDialogFragment?) {
        // A null body or null data throws, so either case reaches the error branch instead of the
        // success branch.
        Task.singleTask {
            (Cloud.AGRI.deleteContractLand(
                user.accessToken, landGuids.toMutableList()
            ).execute().body() ?: throw RuntimeException("body is null"))
                .data ?: throw RuntimeException("deleteList is null")
        }.success {
            xDialogFragment?.dismiss()
            fragment.refresh(false)
            ContractManager.refreshContract()
            fragment.closeMultipleSelection()
        }.error {
            xDialogFragment?.dismiss()
            KitUtil.showErrorToast(it.message.toString())
        }.start()
    }

    override fun onNo(xDialogFragment: XDialogFragment?) {
        xDialogFragment?.dismiss()
    }
}
