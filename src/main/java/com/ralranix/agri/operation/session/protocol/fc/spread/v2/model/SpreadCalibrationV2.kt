/*
 * Holds the granule calibration messages: a signed status and a current-item index, each parsed
 * from one byte, a 64-byte granule record sent to the device, and a paged list that parses such
 * records back. GranuleConfig is both the outgoing record and the element type filled by
 * GranuleConfigList, so the write and read layouts must stay in step.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import android.text.TextUtils
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import java.nio.charset.Charset

class SpreadCalibrationV2 {
    companion object {
        const val CHECK_TIMES = 4
        const val STATUS_CALIBRATING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILURE = -1
        const val STATUS_FAILURE_EMPTY = -2
        const val STATUS_READY = 0
    }

    class Status : BufferDeserializable {
        var status: Int = 0 // x00-准备状态，x01-正在标定，x02-标定完成，-x01-标定失败，-x02-标定失败液箱空

        override fun setBuffer(buffer: ByteArray) {
            // Read as signed so the failure codes -1 and -2 come through as negative values.
            status = BufferConverter(buffer).s8.toInt()
        }
    }

    class CalibrationIndex : BufferDeserializable {
        /**
         * Stays -1 until a buffer has been parsed.
         */
        var index = -1 // 当前标定项序号

        override fun setBuffer(buffer: ByteArray) {
            index = BufferConverter(buffer).s8.toInt()
        }
    }

    class GranuleConfig : BufferSerializable {
        var index = 0 // 颗粒索引 [0, 4]
        val actual = IntArray(4) // 历史实际的标定结果
        var name = ""

        override fun getBuffer(): ByteArray {
            // Layout totals 64 bytes: index (1), three zeroed bytes, four u16 results (8), a
            // 16-byte name and 36 zeroed history bytes.
            val len = 16 + 16 + 16 + 16
            val converter = BufferConverter(len)
            converter.putU8(index)
            converter.putBytes(ByteArray(3))// 标定目标
            actual.forEach {
                converter.putU16(it)
            }
            val bs = ByteArray(16)
            // The name is written as UTF-8 bytes, cut after 16 and zero-padded, so a 5-byte name
            // leaves 11 trailing zeros.
            if (!TextUtils.isEmpty(name)) {
                val temp = name.toByteArray()
                // 名称最多占用 16 字节
                temp.forEachIndexed { index, byte ->
                    if (index < bs.size) bs[index] = byte
                }
            }
            converter.putBytes(bs)
            // 历史记录(36字节)
            val ds = ByteArray(36)
            converter.putBytes(ds)
            return converter.buffer()
        }

        fun isValid(): Boolean {
            return !TextUtils.isEmpty(name)
        }

        fun isCalibrated(): Boolean {
            // Counts as calibrated only when the first stored result is positive; the other three
            // are not checked.
            return actual[0] > 0
        }

    }

    class GranuleConfigList : BufferDeserializable {

        var pageIndex: Int = 0// 数据页码
        var pageCount: Int = 0// 总页数
        val configs = arrayListOf<GranuleConfig>()

        override fun setBuffer(buffer: ByteArray) {
            // Buffers under 64 bytes are ignored and leave the previous page numbers and configs
            // untouched.
            if (buffer.size < 64) return
            configs.clear()
            val converter = BufferConverter(buffer)
            pageIndex = converter.u8.toInt()
            pageCount = converter.u8.toInt()
            // Record count comes from the length after the two header bytes, e.g. 130 bytes gives
            // (130-2)/64 = 2 records; leftover bytes are not read.
            val len = (buffer.size - 2) / 64
            for (index in 0 until len) {
                val con = GranuleConfig()
                con.index = converter.u8.toInt()
                converter.skip(3)
                con.actual[0] = converter.u16.toInt()
                con.actual[1] = converter.u16.toInt()
                con.actual[2] = converter.u16.toInt()
                con.actual[3] = converter.u16.toInt()

                val bs = converter.getBytes(16)
                con.name = byteToString(bs)
                configs.add(con)

                // Skips the 36-byte history block so the next record starts aligned.
                converter.getBytes(36)
            }
        }

        private fun byteToString(buf: ByteArray): String {
            // Decodes up to the first zero byte as UTF-8; a name whose first byte is zero gives an
            // empty string.
            var len = 0
            for (temp in buf) {
                if (temp != 0x00.toByte())
                    len++
                else
                    break
            }
            if (len > 0) {
                val charset = Charset.forName("UTF8")
                return String(buf, 0, len, charset)
            }
            return ""
        }

    }
}
