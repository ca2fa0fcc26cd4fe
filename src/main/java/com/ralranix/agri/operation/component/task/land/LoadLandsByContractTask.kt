/*
 * Works as a SingleTask body: it ignores its task argument and returns the simple land rows that
 * contractLandDao gives for the stored contract guid.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class LoadLandsByContractTask(private val contractGuid: String) :
    (SingleTask<*>) -> List<SimpleLandEntity> {

    override fun invoke(it: SingleTask<*>): List<SimpleLandEntity> {
        return PrivateDB.getDatabase().contractLandDao().getSimpleByContract(contractGuid)
    }

}
