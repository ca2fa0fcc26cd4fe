/*
 * Parses the roller initialization status from the first byte of a reply.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadRoller {
    class CalibrationStatus : BufferDeserializable {
        var rollerInitStatus = 0 // x00-准备状态，x01-正在标定，x02-标定完成，-x01-标定失败，-x02-标定失败液箱空

        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            // The signed read keeps the negative failure codes, e.g. byte 0xFE becomes -2.
            rollerInitStatus = converter.s8.toInt()
        }
    }
}
