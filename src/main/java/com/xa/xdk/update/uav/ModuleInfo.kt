/*
 * Holds one module's fields and turns its packed version numbers and raw ID bytes into text.
 */
package com.xa.xdk.update.uav

/**
 * 飞控获取模块信息
 */
open class ModuleInfo {
    var id: String? = null
    var index:Int = 0
    var type:Int = 0
    var port:Int = 0
    var status:Int = 0
    var firmwareVersion:Long = 0L
    var hardwareVersion:Long = 0L

    fun getFirmwareString():String{
        return parseVersionString(firmwareVersion)
    }

    fun getHardwareString():String{

        return parseVersionString(hardwareVersion)
    }


    /**
     * Bits 24 to 31 give major, bits 16 to 23 give minor, and the low 16 bits give patch. For
     * example, 0x01020003 gives 1.2.3.
     */
    fun parseVersionString(version: Long):String{
        val major = (version.shr(24) and 0xffL )
        val minor = (version.shr(16) and 0xffL)
        val patch = (version and 0xffffL)

        return "$major.$minor.$patch"
    }

    fun setIdBuffer(buffer: ByteArray) {
        id = parseModuleID(buffer)
    }

    fun isOnline(): Boolean = status == ONLINE

    /**
     * Each byte becomes two lowercase hex digits, with a leading zero added when needed, so bytes
     * 0x0A and 0xFF give 0aff. A null buffer gives an empty string.
     */
    private fun parseModuleID(buffer: ByteArray?): String {
        if (buffer == null) return ""

        val builder = StringBuilder()
        for (b in buffer) {
            val str = Integer.toHexString(b.toInt() and 0x000000FF)
            if (str.length < 2) {
                builder.append("0").append(str)
            } else {
                builder.append(str)
            }
        }

        return builder.toString()
    }

    override fun toString(): String {
        return "ModuleInfo(id=$id, index=$index, type=$type, port=$port, status=$status, firmwareVersion=$firmwareVersion, hardwareVersion=$hardwareVersion)"
    }

    companion object {
        /**
         * A status of zero means online, which is what isOnline checks.
         */
        const val ONLINE = 0x00000000
    }
}
