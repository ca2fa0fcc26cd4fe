/*
 * Decodes a reply buffer listing radar modules. setBuffer reads a short header with a sub-command
 * byte and a module count. It then reads that many fixed-size RadarModule records, one after
 * another, through a single BufferConverter cursor. The order of the get calls is therefore the
 * wire layout, and reordering them would shift every later field. Both toString methods render the
 * result for logs, with module ids printed in hex.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class HDLS2RadarModuleInfo : BufferDeserializable {

    var subCmd: Int = 0
    var radarNumber: Int = 0
    /**
     * setBuffer fills this list but never clears it, so a second call appends its modules after
     * those from the first call.
     */
    var radarModules: MutableList<RadarModule> = mutableListOf()

    /**
     * Layout is a 5-byte header (subCmd, count, 3 skipped bytes), then count records of 29 bytes
     * each (12 id bytes, three U8, two U32, two U16, two U8). A count of 2 needs 5 + 2 × 29 = 63
     * bytes. A count of 0 reads only the header and adds no modules.
     */
    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        subCmd = converter.getU8()
        radarNumber = converter.getU8()
        // Skipping these three bytes puts the first record at offset 5. Without the skip, every
        // module field would be read three bytes early.
        converter.skip(3)
        // The loop runs exactly radarNumber times and trusts the count byte, so the buffer must
        // hold that many full records.
        for (i in 0 until radarNumber) {
            val radar = RadarModule()
            radar.ModuleId = converter.getBytes(12)
            radar.ModuleType = converter.getU8()
            radar.ModuleIndex = converter.getU8()
            radar.ModuleNo = converter.getU8()
            // Unsigned 32-bit values are held in Long, so values above Int.MAX_VALUE stay
            // positive.
            radar.HardwareVersion = converter.getU32()
            radar.SoftwareVersion = converter.getU32()
            radar.DataSize = converter.getU16()
            radar.ModuleTimeout = converter.getU16()
            radar.CanID = converter.getU8()
            radar.Status = converter.getU8()
            radarModules.add(radar)
        }
    }

    class RadarModule {
        /**
         * The raw 12-byte identifier is stored as read, without being decoded.
         */
        var ModuleId: ByteArray = ByteArray(12)
        var ModuleType: Int = 0
        var ModuleIndex: Int = 0
        var ModuleNo: Int = 0
        var HardwareVersion: Long = 0
        var SoftwareVersion: Long = 0
        var DataSize: Int = 0
        var ModuleTimeout: Int = 0
        var CanID: Int = 0
        var Status: Int = 0

        override fun toString(): String {
            return "(ModuleId=${HexString.valueOf(ModuleId)}" +
                    ", ModuleType=$ModuleType" +
                    ", ModuleIndex=$ModuleIndex" +
                    ", ModuleNo=$ModuleNo" +
                    ", HardwareVersion=$HardwareVersion" +
                    ", SoftwareVersion=$SoftwareVersion" +
                    ", DataSize=$DataSize" +
                    ", ModuleTimeout=$ModuleTimeout" +
                    ", CanID=$CanID" +
                    ", Status=$Status)"
        }

        /**
         * setBuffer copies the status byte as is, without checking it against these constants.
         */
        companion object {
            /***********************注册状态************************/
            // 传感器模块未注册状态
            const val STATUS_NO_REGISTER = 0

            // 传感器模块注册完成状态
            const val STATUS_REGISTER = 1

            // 传感器模块升级中的状态
            const val STATUS_UPGRADING = 2

            const val STATUS_NEED_UPGRADE = 3
            /***********************注册状态************************/
        }
    }

    override fun toString(): String {
        return "(subCmd=$subCmd" +
                ", radarNumber=$radarNumber" +
                ", radars=$radarModules)"
    }

    companion object {
        /***********************在线状态************************/
        // 传感器模块下线的状态
        const val STATUS_OFFLINE = 0

        // 传感器模块上线的状态
        const val STATUS_ONLINE = 1

        // 传感器模块升级中的状态
        const val STATUS_UPDATING = 2
        /***********************在线状态************************/

        /***********************错误状态************************/
        const val STATUS_ERR_0 = 0

        const val STATUS_ERR_1 = 0

        const val STATUS_ERR_2 = 0

        const val STATUS_ERR_3 = 0

        const val STATUS_ERR_4 = 0
        /***********************错误状态************************/
    }
}
