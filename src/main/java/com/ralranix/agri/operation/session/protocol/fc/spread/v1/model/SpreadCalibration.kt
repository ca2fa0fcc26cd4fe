/*
 * Groups two calibration replies that each decode one signed byte from a received buffer. One is a
 * status code that callers compare against the companion's status constants. The other is a
 * calibration index.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadCalibration {

    class Status : BufferDeserializable {

        /**
         * Stays STATUS_READY until setBuffer decodes a reply.
         */
        var status: Int = STATUS_READY

        override fun setBuffer(buffer: ByteArray) {
            // The byte is read as signed so that negative failure codes such as
            // STATUS_FAILURE_EMPTY (-2) decode as negatives.
            status = BufferConverter(buffer).getS8()
        }
    }

    class CalibrationIndex : BufferDeserializable {

        /**
         * Stays -1 until setBuffer decodes a reply.
         */
        var index: Int = -1

        override fun setBuffer(buffer: ByteArray) {
            // The read is signed, so a 0xFF byte decodes as -1.
            index = BufferConverter(buffer).getS8()
        }
    }

    companion object {
        // 校准状态
        const val STATUS_READY = 0

        //  校准中
        const val STATUS_CALIBRATING = 1

        //  完成
        const val STATUS_COMPLETED = 2

        //  失败
        const val STATUS_FAILURE = -1

        //  物料为空
        const val STATUS_FAILURE_EMPTY = -2

        const val CHECK_TIMES = 4
    }
}
