/*
 * Describes the module by name, version and package. Its init sets up length units with the given
 * context and selects the OSMDROID map backend.
 */
package com.ralranix.agri.rtkbasesetting

import android.content.Context

import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.rtkbasesetting.map.MapFactory
import com.dorravia.support.unit.LengthUnits

class AppModuleHandler : IModuleInitializable {

    override fun getModuleName(): String {
        return "Rtk Base Setting"
    }

    override fun getModuleVersion(): String {
        return "1.0.0"
    }

    override fun getModulePackageName(): String {
        // This is the package of this class, "com.ralranix.agri.rtkbasesetting".
        return this.javaClass.`package`.name
    }

    override fun init(context: Context) {
        LengthUnits.init(context)
        MapFactory.init(MapFactory.OSMDROID)
    }
}
