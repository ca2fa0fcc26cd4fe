/*
 * Room entity for a contract record holding its guid, name, location, sizes, crop, owner account,
 * validity period, content text and unit price.
 */
package com.ralranix.agri.mapping.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "contracts", indices = [Index("guid")])
class ContractData {
    @PrimaryKey var id: Long = 0L
    var guid: String = ""//合同的Guid
    var name: String = ""//合同的名字
    var address: String = ""//地址
    var lat: Double = 0.0
    var lng: Double = 0.0
    var areaSize: Double = 0.0//面积
    var surveyAreaSize: Double = 0.0//勘察面积
    var sprayAreaSize: Double = 0.0//作业面积
    var crop: String = ""
    var description: String = ""
    var userUid: String = ""//关联的账户
    var updateMicrots: Long = 0L //最近一次更新时间，用于排序
    /**
     * Nullable text with no shown format.
     */
    var range: String? = null
    var contractLandOffset = 0L
    var contractId: Long = -1L//合同ID
    var startAt: Long = 0//起始时间
    var endAt: Long = 0//结束时间
    var contractContent: String = ""//合同内容信息
    var unitPrice: Double = 0.0
}
