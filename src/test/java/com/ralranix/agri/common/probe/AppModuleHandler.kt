package com.ralranix.agri.common.probe

import android.content.Context
import com.ralranix.agri.common.interfaces.IModuleInitializable

/**
 * A module of the test: counts how often the initializer starts it.
 */
class AppModuleHandler : IModuleInitializable {
    override fun getModuleName(): String = "probe"

    override fun getModuleVersion(): String = "1.0"

    override fun getModulePackageName(): String = javaClass.`package`!!.name

    override fun init(context: Context) {
        inits++
    }

    companion object {
        var inits = 0
    }
}
