package com.ralranix.agri.operation.record

import android.content.Context

import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.dorravia.support.unit.AreaUnits

/**
 * Entry point of the work-record module; its database is opened per user by RecordHomeActivity.
 */
class AppModuleHandler : IModuleInitializable {

    override fun getModulePackageName(): String {
        return javaClass.`package`.name
    }

    override fun getModuleName(): String {
        return "作业记录"
    }

    override fun getModuleVersion(): String {
        return "1.0.0"
    }

    override fun init(context: Context) {
        AreaUnits.init(context)
    }
}
