package com.ralranix.agri.operation

import android.app.Application
import android.content.Context
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits
import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.operation.base.exception.RxJavaErrorHandler
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfileFactory
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.SoundEffectUtil
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.EmulatorConfigHelper

/**
 * Entry point of the operation module: at process start it sets up what the module's screens read from
 * everywhere (the app, resources, units, sounds, location, the emulator settings, the map factory and the spray profiles).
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
        RxJavaErrorHandler.setErrorHandler()
        KitUtil.init(context.applicationContext as Application)
        OperationRes.init(context)
        AreaUnits.init(context)
        LengthUnits.init(context)
        SpeedUnits.init(context)
        VolumeUnits.init(context)
        EmulatorConfigHelper.init(context)
        SoundEffectUtil.init(context)
        LocationService.init(context)
        MapFactory.init(MapFactory.MAP_OSMDROID)
        SprayProfileFactory.init()
    }
}
