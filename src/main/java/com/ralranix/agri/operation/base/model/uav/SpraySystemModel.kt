/*
 * Answers questions about the spray module, looked up as module 10 in a drone's module manager. It
 * reports whether the module is present, its firmware version (0 when the drone or module is
 * null), and a label for its hardware version.
 */
package com.ralranix.agri.operation.base.model.uav

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.ModuleVersion

object SpraySystemModel {
    val HW_P20_2017 = ModuleVersion.toLong("3.0.0")
    val HW_P20_2018 = ModuleVersion.toLong("4.1.0")
    val HW_P30_2018 = ModuleVersion.toLong("4.2.0")
    val HW_2019 = ModuleVersion.toLong("5.0.0")
    val HW_2019_BRUSHLESS = ModuleVersion.toLong("5.0.9")
    val HW_XP_2020 = ModuleVersion.toLong("5.0.0")
    val FW_V4 = ModuleVersion.toLong("4.0.0")
    val FW_V5 = ModuleVersion.toLong("5.0.0")
    val FW_V6 = ModuleVersion.toLong("6.0.0")

    fun exist(uav: Uav?): Boolean {
        if (uav == null) {
            return false
        }
        return uav.moduleManager.find(10) != null
    }

    private fun getVersion(module: ModuleInfo?): Long {
        return module?.firmwareVersion ?: 0L
    }

    fun getVersion(uav: Uav?): Long {
        if (uav == null) {
            return 0L
        }
        return getVersion(uav.moduleManager.find(10))
    }

    /**
     * Returns "" when the module is absent and the unknown string resource for unmatched versions.
     * HW_XP_2020 and HW_2019 are both built from "5.0.0", so such a module gets "2019" because
     * when takes the first matching branch.
     */
    fun getHardwareName(uav: Uav): String {
        val module = uav.moduleManager.find(10)
        if (module != null) {
            val version = module.hardwareVersion
            return when (version) {
                HW_P20_2017 -> "2017"
                HW_P20_2018, HW_P30_2018 -> "2018"
                HW_2019 -> "2019"
                HW_XP_2020 -> "2020"
                HW_2019_BRUSHLESS -> "2019 BRUSHLESS"
                else -> Res.getString(R.string.unknown)
            }
        }
        return ""

    }

}
