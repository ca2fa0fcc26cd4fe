package com.ralranix.agri.app

import com.ralranix.agri.common.AppInfo
import com.ralranix.agri.common.interfaces.IModuleInfo

object AppDomain {
    /**
     * One AppInfo for the whole process. AgriApp.buildAppInfo fills it at startup.
     */
    val info: AppInfo = AppInfo()

    /**
     * The modules that AgriApp started, as the About screen lists them.
     */
    var modules: List<IModuleInfo> = emptyList()
}
