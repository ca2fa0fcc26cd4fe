/*
 * Mutable land search hit that carries summary fields and the boundary points. It has no fieldGuid
 * and no equals override, so instances compare by reference.
 */
package com.ralranix.agri.mapping.model

import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.dorravia.support.geo.LatLng

class SearchLand {
    /**
     * 面积
     */
    var boundsAreaSize: Double? = 0.0
    /**
     * Unlike in Land and SimpleLand, this guid and boundsAreaSize are nullable here.
     */
    var containerFieldGuid: String? = null
    var containerFieldId: Long = -1L
    /**
     * 创建时间
     */
    var createAt: Long = 0
    /**
     * 地块名
     */
    var name: String = ""
    var segmentLength: Double = 0.0
    var segmentNum: Int = 0
    /**
     * 点数
     */
    var spotNum: Int = 0
    /**
     * 更新时间
     */
    var updateAt: Long = 0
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
     * 版本
     */
    var version: Int = 3

    var userUid: String = ""
    /**
     * Starts as an empty list, and because it is a var the whole list can also be replaced.
     */
    var bounds: ArrayList<LatLng> = arrayListOf()

}
