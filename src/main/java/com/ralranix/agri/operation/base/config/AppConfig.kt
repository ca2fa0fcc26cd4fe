/*
 * Holds the config groups as replaceable singleton fields. load swaps USER and LABS for instances
 * from ConfigHelper, passing fresh defaults, and turns on the KOREA flavor for a Korean default
 * locale. It also reads USER_EMULATOR through SPUtils. The other groups keep their constructed
 * defaults.
 */
package com.ralranix.agri.operation.base.config

import android.content.Context
import android.util.Log

import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.base.util.sp.SPUtils

import java.util.Locale

object AppConfig {

    var DEBUG = DebugConfig()

    var LABS = LabsConfig()

    var FACTORY = FactoryConfig()

    var FUNCTION = FunctionConfig()

    var FLAVORS = FlavorsConfig()

    var USER = UserConfig()

    var USER_EMULATOR = false

    fun isUserEmulatorEnabled(): Boolean {
        return USER_EMULATOR
    }

    fun load(context: Context) {
        USER = ConfigHelper.load(
                context = context,
                clazz = UserConfig::class.java,
                default = UserConfig()
        )
        val locale = Locale.getDefault()
        // This only ever sets KOREA to true; any other locale leaves whatever value FLAVORS
        // already holds.
        if (locale.language == "ko") {
            FLAVORS.KOREA = true
        }
        LABS = ConfigHelper.load(context, LabsConfig::class.java, LabsConfig())
        Log.d("DEBUG", "load LABS")
        USER_EMULATOR = SPUtils.getInstance(context).getBoolean("USER_EMULATOR")
    }

    fun isDebugMode(): Boolean {
        return false
    }
}
