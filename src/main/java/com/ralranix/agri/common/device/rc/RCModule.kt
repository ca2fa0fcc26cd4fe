/*
 * Holds the type code and the hardware and software version numbers of one remote-controller
 * module, and renders them as a log string. Both version strings are produced by Version.toString
 * from the stored Long fields on each read, so setting a field changes the text that follows.
 */
package com.ralranix.agri.common.device.rc

import com.ralranix.agri.common.device.Version

class RCModule {
    companion object {
        /** 主控固件 */
        const val TYPE_MAIN = 1
        /** Xlink固件 */
        const val TYPE_XLINK = 2
        /** 语音模块固件 */
        const val TYPE_VOICE = 3
        /** 蓝牙模块固件 */
        const val TYPE_BT = 4
        /** GPS模块固件 */
        const val TYPE_GPS = 5
        /** 按钮模块固件 */
        const val TYPE_KEY = 6
    }

    var type = 0
    var hardwareVersion = 0L
    var softwareVersion = 0L
    val firmwareString: String
        get() =Version.toString(softwareVersion)
    val hardwareString: String
        get() = Version.toString(hardwareVersion)

    /**
     * Unknown codes, including the default type 0, fall back to the bare number.
     */
    private fun getTypeString(type : Int) : String{
        return when(type){
            TYPE_MAIN -> "Main"
            TYPE_XLINK -> "XLINK"
            TYPE_VOICE -> "Voice"
            TYPE_BT -> "Bluetooth"
            TYPE_GPS -> "GPS"
            TYPE_KEY -> "Keys"
            else -> type.toString()
        }
    }

    override fun toString(): String {
        return "RCModule(${getTypeString(type)}, firmware=$firmwareString, hardware=$hardwareString)"
    }

}
