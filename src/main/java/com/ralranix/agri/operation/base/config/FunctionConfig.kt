/*
 * Holds the emulator and external-controller switches. loadEmulatorConfig copies the two emulator
 * flags from the EmulatorConfigHelper singleton into this object, and saveEmulatorConfig writes
 * them back under the same keys. RC is not part of that load and save pair.
 */
package com.ralranix.agri.operation.base.config

import android.content.Context

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigName
import com.ralranix.agri.operation.base.util.sp.EmulatorConfigHelper

class FunctionConfig {

    companion object {
        private const val PREF_FC_EMULATOR = "FC_EMULATOR"
        private const val PREF_APP_EMULATOR = "APP_EMULATOR"
        private const val PREF_WIFI = "WIFI"
        private const val PREF_USB_ACCESSORY = "USB_ACCESSORY"
    }

    @JvmField
    @ConfigName("APP模拟器")
    @ConfigDescription("使用APP进行模拟")
    var APP_EMULATOR = false

    @JvmField
    @ConfigName("飞控模拟器")
    @ConfigDescription("使用飞控进行模拟")
    var FC_EMULATOR = false

    @JvmField
    @ConfigName("外部遥控控制")
    @ConfigDescription("可用FUTABA等外部遥控控制")
    var RC = false

    fun loadEmulatorConfig(context: Context) {
        EmulatorConfigHelper.getInstance().apply {
            // Loading overwrites any in-memory values, so a flag changed before this call loses
            // that change unless saveEmulatorConfig ran first.
            APP_EMULATOR = getBoolean(PREF_APP_EMULATOR)
            FC_EMULATOR = getBoolean(PREF_FC_EMULATOR)
        }
    }

    fun saveEmulatorConfig(context: Context) {
        EmulatorConfigHelper.getInstance().apply {
            put(PREF_APP_EMULATOR, APP_EMULATOR)
            put(PREF_FC_EMULATOR, FC_EMULATOR)
        }
    }
}
