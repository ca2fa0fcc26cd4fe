/*
 * Offers a static check, delegated to the drone's module manager, of whether a module type is
 * online.
 */
package com.ralranix.agri.operation.component.uav.util

import com.ralranix.agri.operation.base.model.uav.Uav

class UavModuleUtil {

    companion object {

        // 判断某个模块是否在线
        fun isOnline(uav: Uav, moduleType: Int) : Boolean {
            return uav.moduleManager.isOnline(moduleType)
        }

    }
}
