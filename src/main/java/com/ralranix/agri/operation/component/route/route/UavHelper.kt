/*
 * Reports whether a UAV can use sonar: true if module 11 or module 22 is found and online, false
 * otherwise, including for a null UAV.
 */
package com.ralranix.agri.operation.component.route.route

import com.ralranix.agri.operation.base.model.uav.Uav

object UavHelper {

    fun canUseSonar(uav: Uav?): Boolean {
        uav?.let {
            val sonar1 = it.moduleManager.find(11)
            if (sonar1 != null && sonar1.isOnline()) {
                return true
            }

            val sonar2 = it.moduleManager.find(22)
            if (sonar2 != null && sonar2.isOnline()) {
                return true
            }
        }
        return false
    }
}
