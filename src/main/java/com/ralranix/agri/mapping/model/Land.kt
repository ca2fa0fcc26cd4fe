/*
 * Mutable record for one land entry: placement, area and segment figures, region names, owner uid
 * and optional LandBean gis data. Type, source and status hold enum Int codes, and identity rests
 * on fieldGuid alone.
 */
package com.ralranix.agri.mapping.model

import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.cloud.agri.model.LandBean

class Land {
    var areaId: Long = 0
    var boundsAreaSize: Double = 0.0
    var centerLat: Double = 0.0
    var centerLng: Double = 0.0
    var cityId: Long = 0
    var createAt: Long = 0
    var gis: LandBean? = null
    var provinceId: Long = 0
    var segmentLength: Double = 0.0
    var segmentNum: Int = 0
    var spotNum: Int = 0
    var updateAt: Long = 0
    var version: Int = 3
    var containerFieldGuid: String = ""
    var containerFieldId: Long = -1
    var fieldId: Long = -1
    var fieldGuid: String = ""
    var name: String = ""
    var cityName: String = ""
    var areaName: String = ""
    var provinceName: String = ""
    var userUid: String = ""
    /**
     * Stores LandEnum's Int type code rather than the enum itself; the next two fields do the same
     * for source and status.
     */
    var type: Int = LandEnum.STANDER.type
    var source: Int = LandSourceEnum.RTK.type
    var status: Int = LandStatusEnum.INIT.type

    /**
     * Compares fieldGuid only, matching hashCode, so hash sets and maps keep one Land per
     * fieldGuid.
     */
    override fun equals(other: Any?): Boolean {
        return other is Land && fieldGuid == other.fieldGuid
    }

    override fun hashCode(): Int {
        return fieldGuid.hashCode()
    }
}
