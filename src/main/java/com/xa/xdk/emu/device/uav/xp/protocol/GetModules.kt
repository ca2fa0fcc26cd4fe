/*
 * Answers a paged module-list request. In decodes the one-byte page number asked for. Out writes
 * the page index and page count, then a fixed 24-byte record per ModuleInfo. Callers fill
 * pageIndex, pageCount and modules before reading buffer, which is rebuilt on every read.
 * ModuleInfo also packs dotted version strings into a Long and unpacks them.
 */
package com.xa.xdk.emu.device.uav.xp.protocol

import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.common.utils.HexString

class GetModules {

    class In(buffer: ByteArray?) {

        var pageIndex = 0

        init {
            // Any input other than exactly one byte fails with IllegalArgumentException.
            require(buffer != null) { "buffer is null" }
            require(buffer!!.size == 1) { "invalid buffer length" }
            // Masking reads the byte as unsigned, so byte -1 gives page 255.
            pageIndex = buffer[0].toInt() and 0xFF
        }
    }

    class Out {

        val buffer: ByteArray
            get() {
                val size = modules.size
                // Each record is four 1-byte fields, two 4-byte versions and a 12-byte id, so 24
                // bytes. For example, three modules give 2 + 72 = 74 bytes.
                val bc = BufferConverter(
                    2
                            + size * (1 * 4 + Int.SIZE_BYTES * 2 + 12)
                )

                bc.putU8(pageIndex)
                bc.putU8(pageCount)

                for (i in 0 until size) {
                    val item = modules[i]
                    bc.putU8(item.type)
                    bc.putU8(item.index)
                    bc.putS8(item.port)
                    bc.putU8(item.status)
                    bc.putU32(item.hardwareVersion)
                    bc.putU32(item.firmwareVersion)
                    val id = item.id
                    if (null != id) {
                        // The hex id is cut or zero-padded to exactly 12 bytes, so every record
                        // keeps the same width.
                        val bytes = HexString.toBytes(id)
                        val dstBytes = ByteArray(12)
                        System.arraycopy(bytes, 0, dstBytes, 0, Math.min(bytes.size, dstBytes.size))
                        bc.putBytes(dstBytes)
                    } else {
                        // A null id still takes its 12-byte slot, filled with zeros.
                        val dstBytes = ByteArray(12)
                        bc.putBytes(dstBytes)
                    }
                }

                return bc.buffer()
            }

        var pageIndex = 0

        var pageCount = 0

        var modules: MutableList<ModuleInfo> = ArrayList()
    }

    class ModuleInfo {

        var type = 0

        var index = 0

        var port = 0

        var status = 0

        var hardwareVersion = 0L

        var firmwareVersion = 0L

        var id: String? = null

        /**
         * Expects at least three dot-separated integers. Otherwise parseInt or the index access
         * throws. For example, "1.2.3" becomes (1 shl 24) + (2 shl 16) + 3 = 16908291.
         */
        fun toVersion(version: String): Long {
            val nums = version.split(".")
            val major = Integer.parseInt(nums[0])
            val minor = Integer.parseInt(nums[1])
            val build = Integer.parseInt(nums[2])
            return ((major.toLong() shl 24) + (minor shl 16) + build)
        }

        companion object {

            /**
             * Takes major and minor as single bytes and build as the low 16 bits. It inverts
             * toVersion only while minor < 256 and build < 65536, so 16908291 gives "1.2.3".
             */
            fun getVersionString(version: Long): String {
                val major = version shr 24 and 0xFF
                val minor = version shr 16 and 0xFF
                val build = version and 0xFFFF
                return "$major.$minor.$build"
            }
        }
    }
}
