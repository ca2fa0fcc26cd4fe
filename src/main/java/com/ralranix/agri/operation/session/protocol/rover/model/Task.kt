/*
 * Models one rover task entry: a waypoint range with a row number, a work-area code and a transfer
 * type. setBuffer decodes 10 bytes of fields, while getBuffer emits a 20-byte record that ends in
 * 10 zero bytes. TaskInfo uses that 20-byte size to slice its list of tasks.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class Task : BufferDeserializable, BufferSerializable {
    var Index = 0
    var RowNum = 0
    var StartWp = 0
    var EndWp = 0
    var WorkArea = 0
    var TransType = 0
    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves every field unchanged.
        if (buffer.isEmpty().not()) {
            val converter = BufferConverter(buffer)
            Index = converter.getU16()
            RowNum = converter.getU16()
            StartWp = converter.getU16()
            EndWp = converter.getU16()
            WorkArea = converter.getU8()
            TransType = converter.getU8()
        }
    }

    override fun getBuffer(): ByteArray {
        val converter = BufferConverter(20)
        converter.putU16(Index)
        converter.putU16(RowNum)
        converter.putU16(StartWp)
        converter.putU16(EndWp)
        converter.putU8(WorkArea)
        converter.putU8(TransType)
        // Two plus eight zero bytes pad the 10 bytes of fields to 20; setBuffer reads only the
        // first 10.
        converter.putBytes(ByteArray(2))
        converter.putBytes(ByteArray(8))
        return converter.buffer()
    }

    override fun toString(): String {
        return "Task(Index=$Index, RowNum=$RowNum, StartWp=$StartWp, EndWp=$EndWp, WorkArea=$WorkArea, TransType=$TransType)"
    }

    companion object {
        const val WORK_AREA_START = 1
        const val WORK_AREA_WORK = 2
        const val WORK_AREA_GO_HOME = 3
        const val TRANS_TYPE_NORMAL = 1
        const val TRANS_TYPE_TRAN = 2
        const val TRANS_TYPE_OBSTACLE = 3
    }
}
