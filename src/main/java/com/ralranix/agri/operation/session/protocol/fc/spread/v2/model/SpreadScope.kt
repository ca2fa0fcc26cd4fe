/*
 * Parses spread-scope replies: the maximum and minimum spread distance, and the single-cell flow,
 * each as an unsigned 16-bit value.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadScope {
    class Result : BufferDeserializable {
        var scopeMax = 0// 撒幅最大的距离
        var scopeMin = 0// 撒幅最小的距离

        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            // Order matters: the maximum comes first, then the minimum.
            scopeMax = converter.u16.toInt()
            scopeMin = converter.u16.toInt()
        }

    }

    class Groove : BufferDeserializable {
        var singleDosage = 0// 单格流量

        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            // Only the first two bytes are read.
            singleDosage = converter.u16.toInt()
        }
    }

}
