package com.ralranix.geo.xstation

import android.content.Context

import com.ralranix.agri.common.interfaces.IModuleInitializable

/**
 * Entry point of the XStation module, registered by the app at start; the module has nothing to set up.
 */
class AppModuleHandler : IModuleInitializable {

    override fun getModulePackageName(): String {
        return javaClass.`package`.name
    }

    override fun getModuleName(): String {
        return "XStation"
    }

    override fun getModuleVersion(): String {
        return "1.0.0"
    }

    override fun init(context: Context) {
    }
}
