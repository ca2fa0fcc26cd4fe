/*
 * Room entity for V5 land records, with indexes on fieldGuid and containerFieldGuid for the DAO's
 * guid lookups.
 */
package com.ralranix.agri.mapping.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "lands_v5", indices = [Index("fieldGuid"), Index("containerFieldGuid")])
class LandV5Data {
    @PrimaryKey var id: Long = 0L//数据库id
    /**
     * 0 marks the set that LandV5Dao's counts and field-guid lookups take.
     */
    var source = 0//地块来源
    var status = 0//地块状态
    var createAt = 0L
    var updateAt = 0L
    var areaId = 0L
    var cityId = 0L
    var provinceId = 0L
    var fieldId = -1L//田块id
    var containerFieldId = -1L//容器田块id
    var fieldGuid = ""//田块id
    var containerFieldGuid = ""
    var name = ""//田块名称
    var areaName = ""//区域名称
    var cityName = ""
    var provinceName = ""
    /**
     * Bit 0x2 hides a row from LandV5Dao's picker and keyword queries; bit 0x1 marks spot land.
     */
    var type = 0//地块类型
    var centerLat = 0.0//中心纬度
    var centerLng = 0.0//中心经度
    /**
     * The only column left out of SimpleLandV5Data, so queryAll never loads it.
     */
    var gis: String? = null//gis信息
    var updateMicrots = 0L //最近一次更新时间，用于排序
    var boundCount = 0//边界点的个数
    var boundAreaSize = 0.0//面积
}
