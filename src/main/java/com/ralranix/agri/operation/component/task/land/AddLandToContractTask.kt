/*
 * Worker body for the add-lands request, run with a SingleTask. It wraps the contract and land
 * GUIDs in a ShareToContractBody and calls the cloud API synchronously with the current user's
 * access token.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.ShareLandToContractBean
import com.ralranix.cloud.agri.model.ShareToContractBody

internal class AddLandToContractTask(
    private val contractGuid: String,
    private val landGuids: MutableList<String>
) : (SingleTask<*>) -> MutableList<ShareLandToContractBean> {
    override fun invoke(task: SingleTask<*>): MutableList<ShareLandToContractBean> {
        val shareToContractBody =
            ShareToContractBody(contractGuid, landGuids)
        return Cloud.AGRI.shareLandToContract(shareToContractBody, OperationGlobal.user.accessToken)
            .execute().body().let {
                // A null body or null data both throw, so the task fails instead of returning an
                // empty list.
                it?.data ?: throw RuntimeException("No Data")
            }
    }
}
