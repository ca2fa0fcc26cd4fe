package com.xa.xdk.update.app

import com.xa.xdk.update.app.model.AppUpdateInfo

interface IAppUpdateChecker {
    /** Checks in the background; the callback runs on that background thread. */
    fun checkUpdate(versionCode: Int, callback: Callback)

    fun cancelCheckUpdate()

    interface Callback {
        fun onUpdateAvailable(info: AppUpdateInfo)

        fun onNoUpdateAvailable()

        fun onCheckUpdateError(error: Throwable)
    }
}
