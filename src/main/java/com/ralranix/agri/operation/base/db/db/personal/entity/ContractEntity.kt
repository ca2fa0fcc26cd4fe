/*
 * Room entity for one contract row in the private_contract table. Rows are keyed by the guid
 * string, not by the numeric id. The nullable embedded range is stored as flattened columns of
 * this same table, not as a separate table.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "private_contract")
data class ContractEntity (
    var id: Long,
    @PrimaryKey
    var guid: String,//契约guid
    var name: String,//契约名称
    var crop: String,//作物
    @ColumnInfo(name = "area_size")
    var areaSize: Double,//契约面积
    @ColumnInfo(name = "unit_price")
    var unitPrice: Double,//单价
    @ColumnInfo(name = "start_at")
    var startAt: Long,//契约开始时间
    @ColumnInfo(name = "end_at")
    var endAt: Long,//契约结束时间
    var lat: Double,//契约中心点纬度
    var lng: Double,//契约中心点经度
    var address: String,//地址
    @Embedded
    var range: Range?,//契约范围
    var description: String,//描述
    @ColumnInfo(name = "user_uid")
    var userUid: String,//所属用户的uid
    @ColumnInfo(name = "spray_area_size")
    var sprayAreaSize: Double,//作业区域面积
    @ColumnInfo(name = "survey_area_size")
    var surveyAreaSize: Double,//测绘面积
    @ColumnInfo(name = "update_microts")
    var updateMicrots: Long,//本地更新时间戳
) {
    companion object {
        const val OBJECT_NAME = "ContractEntity"
        const val PROFILE_TASK_LAND_SYNC_POSITION = "PROFILE_TASK_LAND_SYNC_POSITION"
    }
}
