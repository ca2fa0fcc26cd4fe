package com.ralranix.agri.app

import com.ralranix.agri.common.AppInfo

object AppDomain {
    /**
     * One AppInfo for the whole process. AgriApp.buildAppInfo fills it at startup.
     */
    val info: AppInfo = AppInfo()
}
