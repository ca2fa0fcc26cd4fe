/*
 * Task body that asks the data repository to update details for the land's field guid. Any
 * Exception is printed and never rethrown to the task.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.server.ServerRegistry

/**
 * 更新地块详情后台任务
 */
class UpdateLandDetailsTask(private val land: Land) : (SingleTask<*>) -> Unit {
    override fun invoke(task: SingleTask<*>) {
        try {
            ServerRegistry.getInstance().dataRepo.updateLandDetails(land.fieldGuid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
