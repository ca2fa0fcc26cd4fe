package com.ralranix.agri.operation

import android.content.Context

import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.operation.base.util.sp.EmulatorConfigHelper
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

/**
 * Entry point of the operation module: at process start it sets up what the module's screens read from
 * everywhere (units and the emulator settings).
 */
class AppModuleHandler : IModuleInitializable {

    override fun getModulePackageName(): String {
        return javaClass.`package`.name
    }

    override fun getModuleName(): String {
        return "作业"
    }

    override fun getModuleVersion(): String {
        return "1.0.0"
    }

    override fun init(context: Context) {
        AreaUnits.init(context)
        LengthUnits.init(context)
        SpeedUnits.init(context)
        VolumeUnits.init(context)
        EmulatorConfigHelper.init(context)
    }
}
