package com.ralranix.cloud.firmware.model

/**
 * The newest firmware of each module asked for, keyed by mtkey.
 */
class FirmwareResultBean {
    var status: Int = 0
    var data: List<DataBean>? = null

    class DataBean {
        var mtkey: Int = 0
        var hardware: String = ""
        var firmwareInfo: FirmwareInfo = FirmwareInfo()
    }

    class FirmwareInfo {
        var versionCode: String = ""
        var fileLink: String = ""
        var fileMd5: String = ""
        var firmwareReleaseNote: String = ""
    }
}
