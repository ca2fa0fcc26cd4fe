/*
 * Describes one module reported by the aircraft: its id, slot, type, port, status and versions.
 * Version turns the version numbers into strings, and the companion maps type codes to names for
 * toString.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.common.device.Version

open class ModuleInfo {
    var id:String?=null
    var index = 0
    var type = 0
    var port = 0
    var status = 0
    var firmwareVersion = 0L
    var hardwareVersion = 0L

    val firmwareString:String get() = Version.toString(firmwareVersion)
    val displayFirmwareString:String get() = Version.toString(firmwareVersion)
    val hardwareString:String get() = Version.toString(hardwareVersion)
    val displayHardwareString:String get() = Version.toString(hardwareVersion)

    /**
     * Stores the id as hex text built from the raw bytes.
     */
    fun setIdBuffer(buffer:ByteArray) {
        id = parseModuleID(buffer)
    }

    fun isOnline():Boolean {
        // Status 0 (ONLINE) and 20 (UPDATING) both count as online; 1 and any other value do not.
        return status==ModuleInfo.ONLINE || status== ModuleInfo.UPDATING
    }

    // two lowercase hex digits per byte
    private fun parseModuleID(buffer:ByteArray?):String {
        if(buffer==null) return ""
        val sb = StringBuilder()
        buffer.forEach {
            // Masking with 0xFF keeps negative bytes positive: byte -1 gives ff, and byte 0x0A is
            // padded to 0a.
            val text = Integer.toHexString(it.toInt() and 0xFF)
            if(text.length < 2) {
                sb.append("0").append(text)
            }else {
                sb.append(text)
            }
        }
        return sb.toString()
    }

    override fun toString(): String {
        return "ModuleInfo(id=$id, index=$index, type=$type(${getModuleName(type)}), port=$port, status=$status, firmwareVersion=$firmwareVersion, hardwareVersion=$hardwareVersion)"
    }

    companion object {
        const val ONLINE = 0
        const val OFFLINE = 1
        const val UPDATING = 20

        fun getModuleName(type:Int):String {
            // Codes not listed fall back to hex, for example type 32 gives MOD(0x20).
            return when (type) {
                0x01 -> "FC"
                0x03 -> "GPS"
                0x05 -> "HDLS"
                0x0A -> "SPRAY"
                0x0B -> "SONAR"
                0x0C -> "BATTERY"
                0xE  -> "CAMERA"
                0xF  -> "DEBUGGER"
                0x11 -> "NFC"
                0x12 -> "HUB"
                0x13 -> "ESC1"
                0x15 -> "XSENSE"
                0x16 -> "FLOW"
                0x17 -> "RADAR"
                0x19 -> "SPREAD"
                else -> "MOD(0x${Integer.toHexString(type)})"
            }
        }
    }
}
