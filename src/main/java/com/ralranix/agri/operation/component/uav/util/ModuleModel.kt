/*
 * Reports a drone as XLink 5-in-1 when its type-5 module exists with firmware at least the long
 * value of version "3.0.0"; a null drone gives false.
 */
package com.ralranix.agri.operation.component.uav.util

import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.model.uav.Uav

object ModuleModel {

    val FW_XLINK_5IN1 = ModuleVersion.from("3.0.0").toLong()

    fun isXLink5in1(uav: Uav?) : Boolean {
        if(uav == null) return false
        // 模块类型 5 为 XLink
        val module = uav.moduleManager.find(5)
        return module != null && module.firmwareVersion >= FW_XLINK_5IN1
    }
}
