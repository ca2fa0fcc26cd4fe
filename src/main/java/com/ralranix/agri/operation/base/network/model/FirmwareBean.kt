/*
 * Holds a firmware query reply: a status code and message plus an optional DataBean that describes
 * one firmware file by version, module name, download link and md5. StatusCode and the numeric
 * data fields stay at -1 until set.
 */
package com.ralranix.agri.operation.base.network.model

class FirmwareBean {
    var StatusCode = -1
    var StatusMsg: String? = null
    var Data: DataBean? = null

    override fun toString(): String {
        return "FirmwareBean(StatusCode=$StatusCode, StatusMsg=$StatusMsg, Data=$Data)"
    }

    class DataBean {
        var query_hardwareVersion = ""
        var hardwareVersion = ""
        var update_describe = ""
        var version = ""
        var filename = ""
        var cvs_code = -1
        var moduleName = ""
        var link = ""
        var mt_key = -1
        var md5 = ""

        override fun toString(): String {
            // Leaves out update_describe.
            return "DataBean(query_hardwareVersion='$query_hardwareVersion', hardwareVersion='$hardwareVersion', version='$version', filename='$filename', cvs_code=$cvs_code, moduleName='$moduleName', link='$link', mt_key=$mt_key, md5='$md5')"
        }
    }
}
