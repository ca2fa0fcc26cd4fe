/*
 * Declares the shared Tap&Go state: a start coordinate, a target coordinate and an integer state
 * code, where the positive constants are success codes and the negative ones are error codes.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo

import com.dorravia.support.geo.ILatLng

interface ITapAndGoModel {
    /**
     * 状态,标记如何调整目标点 状态
     */
    var state:Int
    var start: ILatLng
    var target:ILatLng
    /*
   * 扩展项目 状态字段
   */
    companion object{

        const val OK_SOURCE = 1
        const val OK_CORRECTED = 2
        const val ERR_OUT_OF_RANGE = -1
        const val ERR_TOO_SHORT = -2
        const val ERR_COLLISION = -3
    }

}
