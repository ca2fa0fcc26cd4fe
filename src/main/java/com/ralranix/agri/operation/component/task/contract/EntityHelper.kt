/*
 * Maps cloud ContractsBean.Data records to ContractEntity rows for the private database, one
 * entity per record, in input order.
 */
package com.ralranix.agri.operation.component.task.contract

import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.Range
import com.ralranix.cloud.agri.model.ContractsBean

object EntityHelper {
    /**
     * Nullable text fields (name, crop, address, description, user_uid) become empty strings,
     * while numeric and timestamp fields pass through unchanged.
     */
    fun createContractEntity(list: List<ContractsBean.Data>): List<ContractEntity> {
        val data = arrayListOf<ContractEntity>()
        list.forEach { item ->
            data.add(
                ContractEntity(item.id, item.guid, item.name ?: "",item.crop ?: "", item.area_size, item.unit_price, item.start_at, item.end_at, item.lat, item.lng,
                    item.address ?: "",
                    Range(
                        item.range?.type,
                        item.range?.targets
                    ),
                    item.description ?: "",
                    item.user_uid ?: "",
                    item.spray_area_size,
                    item.survey_area_size,
                    item.update_microts
                )
            )
        }

        return data
    }
}
