/*
 * Works as a SingleTask body: it ignores the task argument and returns the rows that
 * getListByContractByKey on the personal database's land DAO gives for the stored contract guid
 * and search key.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class SearchLandsQuery(
	private val contractGuid: String,
	private val key: String
) :
	(SingleTask<*>) -> List<SimpleLandEntity> {

	override fun invoke(it: SingleTask<*>): List<SimpleLandEntity> {
		return PrivateDB.getDatabase().contractLandDao()
			.getListByContractByKey(contractGuid, key)
	}

}
