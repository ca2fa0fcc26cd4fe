/*
 * A mutable description of one aircraft: its serial number, its installed modules with type,
 * serial and version numbers, and its home and landing points.
 */
package com.ralranix.agri.operation.base.model.record

import com.dorravia.support.geo.LatLngAlt

class UavBean {
    var sn: String? = null
    var modules: List<ModuleInfo>? = null
    var home_point: LatLngAlt? = null
    var land_point: LatLngAlt? = null

    class ModuleInfo {
        var type: Int = 0 //作业机插件类型
        var id: String? = null     //作业机插件SN
        var hardware: Long = 0  //作业机硬件版本号
        var firmware: Long = 0 //作业机固件版本号
    }
}
