package com.ralranix.agri.operation.base.interfaces.land

import com.dorravia.support.geo.ILatLngAlt

/**
 * desc   :航线内点
 */
interface IVectorSection {

    /**
     * 序号
     */
    var seq: Int

    /**
     * 名称
     */
    var name: String

    /**
     * 是否交换航点顺序
     */
    var swap: Boolean

    /**
     * 航线类型
     */
    var type: Int

    /**
     * 向量型航线长度
     */
    var length: Double

    /**
     * 喷幅
     */
    var sprayWidth: Double

    /**
     * 与航线关联的点
     */
    var points: List<ILatLngAlt>
}
