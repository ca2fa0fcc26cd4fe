package com.ralranix.agri.operation.base.model.record

/**
 * The remote controller of a flight record: its device type and its modules.
 */
class RemoteController {
    var type: Int = 0
    var modules: List<ModuleInfo>? = null

    class ModuleInfo {
        var type: Int = 0 //遥控器模块类型
        var hardware: Long = 0 //硬件版本号
        var firmware: Long = 0 //固件版本号
    }
}
