/*
 * Mutable land record with the same fields as Land except the gis data. Type, source and status
 * hold enum Int codes, and equality and hashing use fieldGuid alone.
 */
package com.ralranix.agri.mapping.model

import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum

class SimpleLand {

    var areaId: Long = 0 // 区域id
    var boundsAreaSize: Double = 0.0 // 面积
    var centerLat: Double = 0.0
    var centerLng: Double = 0.0
    var cityId: Long = 0
    var cityName: String = ""
    var containerFieldGuid: String = ""
    /**
     * Both id fields default to -1, while the guids default to empty strings.
     */
    var containerFieldId: Long = -1
    /**
     * 创建时间
     */
    var createAt: Long = 0
    var fieldId: Long = -1
    /**
     * 地块guid
     */
    var fieldGuid: String = ""
    /**
     * 地块名
     */
    var name: String = ""
    var provinceId: Long = 0
    var provinceName: String = ""
    var segmentLength: Double = 0.0
    var segmentNum: Int = 0
    /**
     * 点数
     */
    var spotNum: Int = 0
    /**
     * 来源
     */
    var source: Int = LandSourceEnum.RTK.type
    /**
     * 状态
     */
    var status: Int = LandStatusEnum.INIT.type

    /**
     * 地表类型
     */
    var type: Int = LandEnum.STANDER.type
    /**
     * 更新时间
     */
    var updateAt: Long = 0
    /**
     * 版本
     */
    var version: Int = 3

    var userUid: String = ""
    var areaName: String = ""

    /**
     * Any other SimpleLand with the same fieldGuid is equal whatever its other fields are, and
     * hashCode matches, so hashed collections keep one entry per guid.
     */
    override fun equals(other: Any?): Boolean {
        return other is SimpleLand && fieldGuid == other.fieldGuid
    }

    override fun hashCode(): Int {
        return fieldGuid.hashCode()
    }


}
