/*
 * Declares experimental feature switches bound to labs.config through @ConfigFile, all starting
 * false. AppConfig.load replaces its LABS instance with one that ConfigHelper produces from a
 * fresh LabsConfig default.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigFile
import com.ralranix.agri.operation.base.config.annotations.ConfigName

@ConfigFile("labs.config")
class LabsConfig {

    @JvmField
    @ConfigName("定点沿途喷洒")
    @ConfigDescription("定点航线在移动时，沿途打开喷洒")
    var SPIRAL_MOVE_SPRAY = false

    @JvmField
    @ConfigName("飞行手动喷洒")
    @ConfigDescription("设置单位时间流量，指定喷头进行恒定的流量喷洒")
    var MANUAL_SPRAY_ON_FLIGHT = false

    @JvmField
    @ConfigName("自由航线海拔定高")
    @ConfigDescription("自由航线支持海拔定高")
    var VECTOR_ROUTE_HEIGHT_ALTITUDE = false
}
