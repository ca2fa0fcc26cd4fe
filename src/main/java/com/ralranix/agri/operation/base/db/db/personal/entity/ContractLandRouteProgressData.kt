/*
 * Room row for contract_land_route_progress, linking contract, land and route guids with
 * timestamps and a nullable progress string.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting a row whose id is 0 lets Room assign the next key.
 */
@Entity(tableName = "contract_land_route_progress")
data class ContractLandRouteProgressData(
    @PrimaryKey(autoGenerate = true)
    var id: Long,

    var contract_guid: String?,
    var land_guid: String?,
    var land_type: Int,
    var land_revision: Long,
    var route_guid: String?,
    var user_id: String?,
    var device_id: String?,
    var start_time: Long,
    var update_time: Long,
    var progress: String?,
    var reset: Int = 0,
)
