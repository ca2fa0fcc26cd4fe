package com.xa.xdk.update.app.model

/**
 * The newest release of an app as the update service describes it; cached as JSON in
 * app_update_info.inf.
 */
class AppUpdateInfo {
    var versionCode: Int = 0
    var versionName: String = ""
    var fileName: String = ""
    var downloadlink: String = ""
    var description: String = ""
}
