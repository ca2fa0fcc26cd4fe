package com.ralranix.agri.common

/**
 * What the app is: its version, build stage ("release", "beta"...), build number and date.
 */
class AppInfo {
    var version: String = ""
    var buildStage: String = "release"
    var build: Int = 0
    var buildDate: String = ""
    var buildTimes: Long = 0
}
